package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hi.security.MainActivity;
import com.hi.security.R;
import com.hi.security.scan.FullDiskScanActivity;
import com.hi.security.wifi.WifiScanActivity;
import com.test.memory.MemoryCleanActivity;

import java.util.List;

/**
 * The home screen's message cards: one card per message of the MessageCenter. A tap opens the
 * feature the card is about and records the action, so the card does not come back.
 */
public class MessageCards {
    private static final int[] TITLES = {R.string.msg_card_wifi, R.string.msg_card_new_installs,
            R.string.msg_card_memory, R.string.msg_card_junk, R.string.msg_card_scan_count,
            R.string.msg_card_virus, R.string.msg_card_deep_scan, R.string.msg_card_scan_today};

    /**
     * Fills the container with the current cards; it is hidden when there are none.
     */
    public static void show(final Activity activity, final ViewGroup container) {
        container.removeAllViews();
        final MessageCenter center = MessageCenterProvider.getMessageCenter(activity);
        center.loadMessages(new MessageSource.MessageCallback() {
            @Override
            public void onResult(List<MessageItem> messages) {
                for (final MessageItem item : messages) {
                    final View card = LayoutInflater.from(activity).inflate(R.layout.item_message_card, container, false);
                    ((TextView) card.findViewById(R.id.tv_message_card_title)).setText(TITLES[item.getType()]);
                    card.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            activity.startActivity(featureIntent(activity, item.getType()));
                            center.runAction(item.getType());
                            container.removeView(card);
                            container.setVisibility(container.getChildCount() == 0 ? View.GONE : View.VISIBLE);
                        }
                    });
                    container.addView(card);
                }
                container.setVisibility(View.VISIBLE);
            }

            @Override
            public void onEmpty() {
                container.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Wi-Fi: the Wi-Fi scan; memory: the memory boost; no deep scan: the deep scan; the rest: the
     * home screen's one-key scan.
     */
    private static Intent featureIntent(Activity activity, int type) {
        switch (type) {
            case 0:
                return new Intent(activity, WifiScanActivity.class);
            case 2:
                return new Intent(activity, MemoryCleanActivity.class);
            case 6:
                return new Intent(activity, FullDiskScanActivity.class);
            default:
                return new Intent(activity, MainActivity.class).putExtra("one_key_scan", true);
        }
    }
}
