package unnamed;

/**
 * Action names used when reporting virus information statistics.
 */
public class VirInfoActions {

    // Virus information displayed
    public static String virInfoShow = "vir_info_show";

    // Virus information click
    public static String virInfoClick = "vir_info_click";

}
