package unnamed;

/**
 * A type-103 statistic: the operation that happened.
 */
public class StatisticsBean {
    public String operation = "";

    public String getData() {
        return "584||" + operation;
    }
}
