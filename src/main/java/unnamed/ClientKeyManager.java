/*
 * Keeps one process-wide client key pair from DhKeyHelper in two public static strings and
 * regenerates it on a background Timer. init builds the single instance, whose constructor
 * schedules the first generation one second later and then every 23 hours; until that first run
 * both keys are empty strings. Each timer run resets the retry budget before generating.
 */
package unnamed;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 每23小时生成一次客户端密钥对
 */
public class ClientKeyManager {

    private static ClientKeyManager instance;

    private static final String TAG = ClientKeyManager.class.getSimpleName();

    private ClientKeyManager(){
        scheduleKeyRefresh();
    }

    private static int retriesLeft = 3;

    public static String clientPublicKey ="";
    public static String clientPrivateKey = "";

    private void scheduleKeyRefresh(){
        Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                retriesLeft = 3;
                generateClientKeys();
            }
        };

        // A delay of 1000 ms, then a period of 23 * 60 * 60 * 1000 = 82,800,000 ms.
        timer.schedule(task, 1000,23 * 60 * 60 * 1000);
    }

    public static void init(){
        instance = new ClientKeyManager();
    }

    public static ClientKeyManager getInstance(){
        return instance;
    }

    private static void generateClientKeys(){
        Logger2.debug(TAG,"开始生成客户端密钥");

        Map<String,Object> keyPair = null;
        try {
            keyPair = DhKeyHelper.generateKeyPair();

            String publicKey = DhKeyHelper.getPublicKey(keyPair);
            String privateKey = DhKeyHelper.getPrivateKey(keyPair);
            clientPublicKey = publicKey;
            clientPrivateKey = privateKey;

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Retries only while a key is still empty, at most three extra attempts per timer run.
        // Keys from an earlier successful run are kept when generation throws, so once a pair
        // exists a failed refresh is not retried.
        if((clientPublicKey.isEmpty() || clientPrivateKey.isEmpty()) && retriesLeft > 0){
            retriesLeft--;
            generateClientKeys();
        }


        Logger2.debug(TAG,"客户端公钥:" + clientPublicKey);

    }




}
