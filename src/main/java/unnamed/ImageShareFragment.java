/*
 * Full-screen pager for viewing, sharing and deleting images given as file paths. Arguments carry
 * the path array, a start position and a fromList flag; when the flag is false, only the image at
 * the start position is shown. Page selection and the delete flow keep currentPosition and
 * currentPath in step with imagePaths. A TitleHolder event is posted on each selection and a
 * NameHolder event before each removal, and the title shows position over count. Deleting removes
 * the file and its encrypted counterpart through MediaStoreCleaner, drops the entry, rebuilds the
 * pages and leaves the screen once the list is empty.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.hi.security.R;
import com.hi.security.application.SecurityApplication;
import com.hi.security.common.ui.CommonTitle;
import com.hi.security.function.clean.file.FileType;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ImageShareFragment extends BaseFragment {

    public static final String TAG = ImageShareFragment.class.getName();
    private PagerAdapter pagerAdapter;
    /**
     * 图片列表
     */
    private List<String> imagePaths;
    /**
     * Mirrors imagePaths at currentPosition, and becomes an empty string when the last image is
     * deleted.
     */
    private String currentPath;
    private int currentPosition;
    private boolean fromList;

    private ViewPager viewPager;
    private CommonTitle titleBar;
    private View shareButton;
    private View deleteButton;
    /**
     * One filter is shared by both buttons, so its fast-click check covers share and delete
     * together.
     */
    private final ClickFilter clickFilter = new ClickFilter();

    public ImageShareFragment() {
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment ImageShareFragment.
     */

    public static ImageShareFragment newInstance(String[] paths, int position, boolean fromList) {
        // The keys param1 to param3 must match readArguments, createArguments and showInBackStack.
        ImageShareFragment fragment = new ImageShareFragment();
        Bundle args = new Bundle();
        args.putStringArray("param1", paths);
        args.putInt("param2", position);
        args.putBoolean("param3", fromList);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            readArguments();
        }

        // The adapter reads imagePaths live, so removals appear after notifyDataSetChanged.
        pagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return imagePaths.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                return view == o;
            }

            @Override
            public int getItemPosition(Object object) {
                // POSITION_NONE makes the pager destroy and rebuild every page on
                // notifyDataSetChanged, which is needed after a delete shifts the later positions.
                return PagerAdapter.POSITION_NONE;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                final ImageLoader imageLoader = ImageLoader.getInstance(container.getContext());
                // Each page is a freshly inflated ImageView that is also returned as its own key,
                // which is what isViewFromObject compares.
                final ImageView imageView = (ImageView) LayoutInflater.from(getActivity()).inflate(R.layout.app_lock_image_share_fragment_iamge_layout, null);
                container.addView(imageView);
                imageLoader.displayImage(imagePaths.get(position), imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.app_lock_image_share_fragment_layout, container, false);
    }


    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleBar = (CommonTitle) view.findViewById(R.id.title);
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        shareButton = view.findViewById(R.id.share_image);
        deleteButton = view.findViewById(R.id.delete_image);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Share runs only when ClickFilter.isFastClick returns false.
                if (!clickFilter.isFastClick(v)) {
                    shareCurrentImage();
                    Statistics101Bean statistics101Bean = new Statistics101Bean();
                    statistics101Bean.operateId = "lock_pic_sha";
                    StatisticsUploader.upload101Bean(statistics101Bean);
                }
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!clickFilter.isFastClick(v)) {
                    confirmDelete();
                }
            }
        });

        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateCurrentPosition(position);
                updateTitle();
            }
        });

        // Setting the page the pager already shows calls no onPageSelected, so the position, path
        // and title are also set explicitly below.
        viewPager.setCurrentItem(currentPosition);

        titleBar.setOnBackListener(new CommonTitle.OnBackListener() {
            @Override
            public void onBack() {
                goBack();
            }
        });
        updateCurrentPosition(currentPosition);
        updateTitle();
    }


    private void readArguments() {
        String[] imageArrays = getArguments().getStringArray("param1");
        // Copied into an ArrayList because Arrays.asList is fixed-size and removeCurrentImage must
        // remove entries.
        List<String> images = new ArrayList<String>(Arrays.asList(imageArrays));
        currentPosition = getArguments().getInt("param2");
        fromList = getArguments().getBoolean("param3");

        if (fromList) {
            imagePaths = images;
        } else {
            // Paths {a, b, c} at position 1 give imagePaths [b] and position 0. subList is a view
            // of the copy, so removing from it still works.
            imagePaths = images.subList(currentPosition, currentPosition + 1);
            currentPosition = 0;
        }
    }

    /**
     * 更新当前图片选中位置
     */
    private void updateCurrentPosition(int position) {
        Logger2.debug(TAG, "updateDataOnSlid-position" + position);
        currentPosition = position;
        currentPath = imagePaths.get(currentPosition);
        // Posted on every selection, including the initial one from onViewCreated.
        SecurityApplication.postEvent(new TitleHolder(currentPath));
    }

    /**
     * 从列表中删除当前选中图片
     */
    private void removeCurrentImage() {
        Logger2.debug(TAG, "updateDataOnDeleted");
        // Posted with the path before it leaves the list.
        SecurityApplication.postEvent(new NameHolder(currentPath));
        imagePaths.remove(currentPosition);
        int size = imagePaths.size();
        // Deleting index 2 of three leaves size 2 and moves to index 1; deleting the only image
        // gives size 0 and index 0.
        if (currentPosition >= size) {
            currentPosition = size - 1 >= 0 ? size - 1 : 0;
        }
        if (size > 0) {
            currentPath = imagePaths.get(currentPosition);
        } else {
            currentPath = "";
        }
    }

    private void updateTitle() {
        titleBar.setTitleName((currentPosition + 1) + "/" + imagePaths.size());
    }

    /**
     * The counter is updated before the pages are rebuilt, and an empty list leaves the screen.
     */
    private void refreshAfterDelete() {
        titleBar.setTitleName((currentPosition + 1) + "/" + imagePaths.size());
        pagerAdapter.notifyDataSetChanged();
        if (imagePaths.size() == 0) {
            goBack();
        }
    }

    private void shareCurrentImage() {
        // Sends the file URI as a JPEG stream plus a text line through the system chooser.
        File file = new File(currentPath);
        Uri uri = Uri.fromFile(file);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_lock_image_share_text_tip) + "http://link.example/share");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.setType("image/jpeg");
        startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_title_setting_about)));
    }


    private void confirmDelete() {
        final MessageDialog dialog = new MessageDialog(getActivity(), true);
        dialog.setTitleText(R.string.duplicate_photos_delete_alert_title);
        dialog.setMessage(R.string.duplicate_photos_delete_alert_desc);
        dialog.setOkText(R.string.common_ok);
        dialog.setCancelText(R.string.common_cancel);
        dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onResult(boolean isOk) {
                // Only OK deletes. The statistic is uploaded even when neither file exists and
                // nothing is removed.
                if (isOk) {
                    deleteImage(currentPath);
                    Statistics101Bean statistics101Bean = new Statistics101Bean();
                    statistics101Bean.operateId = "lock_pic_del";
                    StatisticsUploader.upload101Bean(statistics101Bean);
                }
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(final DialogInterface dialogInterface) {
                dialog.dismiss();
            }
        });

        dialog.showDialog();
    }

    /**
     * Checks the plain file first, then the encrypted path derived from it. The list is updated at
     * most once, by whichever file exists first, and a failed delete is only logged before the
     * entry is still removed.
     */
    private void deleteImage(String path) {
        boolean removed = false;
        if (FileUtils.exists(path)) {
            ArrayList<String> filePaths = new ArrayList<String>();
            filePaths.add(path);
            try {
                MediaStoreCleaner.getInstance().deleteFiles(FileType.IMAGE, filePaths);
            } catch (Exception e) {
                e.printStackTrace();
            }
            removeCurrentImage();
            refreshAfterDelete();
            removed = true;
        }

        String encryptedPath = EncryptedImageUtil.getEncryptedPath(path);

        if (FileUtils.exists(encryptedPath)) {
            ArrayList<String> filePaths = new ArrayList<String>();
            filePaths.add(encryptedPath);
            try {
                MediaStoreCleaner.getInstance().deleteFiles(FileType.IMAGE, filePaths);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!removed) {
                removeCurrentImage();
                refreshAfterDelete();
            }
        }
    }

    /**
     * Adds the fragment over the container and records it on the back stack;
     * commitAllowingStateLoss lets this run even after the activity state is saved.
     */
    public static void showInBackStack(int containerID, Bundle data, FragmentManager manager) {
        ImageShareFragment fragment = ImageShareFragment.newInstance(data.getStringArray("param1"), data.getInt("param2"), data.getBoolean("param3"));
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(containerID, fragment, ImageShareFragment.class.getSimpleName());
        transaction.addToBackStack(ImageShareFragment.class.getName());
        transaction.commitAllowingStateLoss();
    }


    /**
     * Builds the bundle showInBackStack reads, copying the paths into the array in order.
     */
    public static Bundle createArguments(List<String> paths, int position, boolean fromList) {
        Bundle bundle = new Bundle();
        String[] stringArray = new String[paths.size()];

        for (int i = 0; i < paths.size(); i++) {
            stringArray[i] = paths.get(i);
        }
        bundle.putStringArray("param1", stringArray);
        bundle.putInt("param2", position);
        bundle.putBoolean("param3", fromList);
        return bundle;
    }

}
