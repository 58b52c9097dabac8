/*
 * Maps an entrance id to the ad module id that AdDataManager passes to the ad SDK, and logs each
 * lookup. Entrances 34 and 35 keep the initial 3348. Any entrance outside 19 to 37 returns 10,
 * which AdDataManager's load paths treat as having no ad and skip the request.
 */
package unnamed;

public class AdIdMapper {

    public int getAppAdId(int entranceId) {
        // Default id, kept only by the fall-through cases 34 and 35.
        int id = 3348;
        switch (entranceId) {
            case 19:
                id = 3318;
                break;
            case 20:
                id = 3298;
                break;
            case 21:
                id = 3312;
                break;
            case 22:
                id = 3308;
                break;
            case 23:
                id = 3310;
                break;
            case 24:
                id = 1868;
                break;
            case 25:
                id = 1984;
                break;
            case 26:
                id = 2044;
                break;
            case 27:
                id = 2046;
                break;
            case 28:
                id = 3300;
                break;
            case 29:
                id = 2710;
                break;
            case 30:
                id = 3304;
                break;
            case 31:
                id = 3320;
                break;
            case 32:
                id = 3306;
                break;
            case 33:
                id = 3314;
                break;
            case 34:
            case 35:
                // 使用默认广告ID
                break;
            case 36:
                id = 3372;
                break;
            case 37:
                id = 3350;
                break;
            default:
                // 10表示该入口没有对应的广告ID
                id = 10;
                break;
        }
        Logger2.debug("AdManager", "entrance:" + entranceId + "----->getAppAdId(" + entranceId + ")的ID=" + id);
        return id;

    }

}
