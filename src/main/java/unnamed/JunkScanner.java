/*
 * Finds leftover junk on each available storage path, totals it and deletes it on request, as a
 * single shared instance. scanIfNeeded starts a background task unless one is marked running, and
 * that task runs scanJunkFiles. scanJunkFiles asks JunkFinder for residue items per path. It walks
 * each residue folder through scanDirectory, the visitor and enterDirectory, adding file and
 * folder counts and sizes to the item, then sorts items by size and posts the total. The walk
 * keeps mutable state in fields shared by every call: currentNode, rootPath and excludedPaths.
 * cleanJunkFiles drains junkItems and deletes every path of each item.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;

import com.hi.security.application.SecurityApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

/**
 * Scans storage for junk files.
 *
 */
public class JunkScanner {

    /**
     * Raised in onPreExecute and lowered in onPostExecute; scanIfNeeded reads it before starting a
     * task.
     */
    private boolean scanning;

    private ArrayList<JunkItem> junkItems = new ArrayList<>();

    /**
     * Folder record rebuilt each time the walk enters a directory. addFileSize adds to it only for
     * files whose path starts with its path.
     */
    private BigFolderBean currentNode = new BigFolderBean();

    /**
     * Lowercased paths of residue folders already found. Non-strong walks skip the children of any
     * directory in this set. It is cleared at the start of every scan.
     */
    private HashSet<String> excludedPaths = new HashSet<>();

    private FileComparator fileComparator = new FileComparator();

    private SizeComparator sizeComparator = new SizeComparator();

    private Context context = SecurityApplication.getAppContext();

    private AppDataStore junkProvider;

    private ScanResultManager resultManager;

    private static JunkScanner instance;

    private long scanStartTime = 0;

    /**
     * Set to the depth-1 folder path during non-strong walks. The rootPath parameter of the walk
     * methods is a separate value that shadows it.
     */
    private String rootPath;

    private JunkScanner() {
        scanning = false;
        junkProvider = AppComponents.getInstance().getAppDataStore();
        resultManager = ScanResultManager.getInstance();
    }

    public static synchronized JunkScanner getInstance() {
        if (instance == null) {
            instance = new JunkScanner();
        }
        return instance;
    }


    /**
     * Clears the list of junk files.
     */
    private void clearJunkList() {
        junkItems.clear();
    }

    private void startScan() {
        clearJunkList();
        ScanTask scanTask = new ScanTask();
        scanTask.executeOnExecutor(AsyncTaskBase.EXECUTOR, new Void[0]);
    }

    /**
     * Starts a scan unless one is already running.
     */
    public void scanIfNeeded() {
        if (!scanning) {
            startScan();
        }
    }

    class ScanTask extends AsyncTaskBase<Void, Void, Void> {
        // System start time, used to cost time
        private long startTime;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            startTime = System.currentTimeMillis();
            JunkScanner.this.scanning = true;
        }

        @Override
        protected Void doInBackground(Void... params) {
            JunkScanner.this.scanJunkFiles();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            JunkScanner.this.scanning = false;
            JunkFinder.getInstance(context).finishScan();
            // record scan time
            long costTime = System.currentTimeMillis() - startTime;
            ScanResultManager.getInstance().setSize(2, costTime);
        }
    }

    /**
     * Scan junk files, and memorize in member junkItems.
     */
    private void scanJunkFiles() {
        // Both collections are reset first, so results never carry over from an earlier scan.
        excludedPaths.clear();
        // clear list
        clearList(junkItems);

        long size = 0;

        // When storage is unavailable the total stays 0, and that 0 is still stored and posted.
        if (StorageUtil.isStorageAvailable()) {
            String path[] = StorageUtil.getStoragePaths(context);

            for (String p : path) {
                if (!new File(p).exists()) {
                    continue;
                }
                scanPath(p);
            }

            sortRecursively(junkItems);

            for (JunkItem item : junkItems) {
                size += item.getSize();
            }
        }

        // The stored total is a long and the event below clamps it to int. For example, a total of
        // 3,221,225,472 is posted as 2,147,483,647.
        ScanResultManager.getInstance().getOrCreateJunk().residualSize = size;

        // end callback
        SecurityApplication.getEventBus().post(
                new ScanResultEvent(2, (int) Math.min(size, Integer.MAX_VALUE), 0));
    }

    /**
     * Scan junk files under a storage path, and memorize in member junkItems.
     *
     * @param path location to start the scan
     */
    private void scanPath(String path) {
        JunkFinder junkFinder = JunkFinder.getInstance(context);
        ArrayList<JunkItem> residues = junkFinder.findResidues(path, collectExcludedPackages());
        for (JunkItem item : residues) {
            String itemPath = item.getPath();

            // Every residue found is pre-selected, marked both checked and removable.
            item.setChecked(true);
            item.setRemovable(true);

            // The path is recorded before the walk. The walk itself uses strong mode, which
            // ignores this set and the depth cap, and starts at depth 0 with the item as the
            // visitor's accumulator.
            excludedPaths.add(itemPath.toLowerCase());
            scanDirectory(path, new File(itemPath), 0, true, visitor, item);
        }
        junkItems.addAll(residues);
    }

    /**
     * Ignore file.
     */
    private HashSet<String> collectExcludedPackages() {
        HashSet<String> packages = new HashSet<String>();
        for (IgnoreBean node : getJunkNodes()) {
            // Every entry from getAppList must be an IgnoreAdBean. Any other type throws
            // ClassCastException here.
            packages.add(((IgnoreAdBean) node).getPath());
        }
        return packages;
    }

    private void clearList(List<? extends CleanItemBase> list) {
        if (list != null) {
            list.clear();
        }
    }

    /**
     * Sorts the children inside each group, then the groups themselves, largest first by
     * SizeComparator.
     */
    private void sortRecursively(ArrayList<? extends CleanGroup> nodes) {
        int n = nodes.size();
        for (int i = 0; i < n; i++) {
            ArrayList list = nodes.get(i).getChildren();
            if (!list.isEmpty()) {
                Collections.sort(list, sizeComparator);
            }
        }

        Collections.sort(nodes, sizeComparator);
    }

    @SuppressLint("SdCardPath")
    private boolean scanDirectory(String rootPath, File file, int depth, boolean scanStrongDir,
                                  Visitor v, Object arg) {
        // The depth cap applies only to non-strong walks. Strong walks descend until the tree ends
        // or the stack overflows, and enterDirectory catches the overflow.
        if (depth > 4 && !scanStrongDir) {
            return true;
        }

        try {
            File[] files = file.listFiles();
            // listFiles returns null for a non-directory or unreadable folder; that is treated as
            // a finished walk, not an error.
            if (files == null) {
                return true;
            }

            if (depth == 1 && !scanStrongDir && !file.getPath().equals(this.rootPath)) {
                this.rootPath = file.getPath();
            }

            currentNode = new BigFolderBean();
            currentNode.setPath(file.getPath());
            currentNode.setTitle(FileUtils.getFileName(file.getPath()));
            currentNode.setSize(0);
            currentNode.setFolder(true);

            List<File> filesList = Arrays.asList(files);
            // Arrays.asList is backed by the array, so the sort reorders files in place.
            // FileComparator puts plain files before directories, and the stable sort keeps
            // listFiles order within each group.
            Collections.sort(filesList, fileComparator);

            for (File childFile : filesList) {
                if (resultManager.isScanning()) {
                    return false;
                }

                // Two cases are skipped: the IgnoredPath.PATH entry directly under the root at
                // depth 0, and, outside strong mode, every child of a directory whose lowercased
                // path is in excludedPaths.
                if ((depth == 0 && file.getPath().equals(rootPath) && childFile.getPath().equals(IgnoredPath.PATH))
                        || (!scanStrongDir && excludedPaths.contains(file.getPath().toLowerCase()))) {
                    continue;
                }
                v.visit(rootPath, depth, childFile, scanStrongDir, arg);
            }
        } catch (Exception e) {
            // Any exception while listing or visiting is printed, and the walk still reports true.
            e.printStackTrace();
        }

        return true;
    }

    private void addFileSize(File file) {
        if (file.getPath().startsWith(currentNode.getPath())) {
            currentNode.setSize(currentNode.getSize() + file.length());
        }
    }

    private void enterDirectory(String rootPath, int depth, File file, boolean scanStrongDir,
                                Visitor v, Object arg) {
        try {
            file.listFiles();
            currentNode = new BigFolderBean();
            currentNode.setPath(file.getPath());
            currentNode.setTitle(FileUtils.getFileName(file.getPath()));
            currentNode.setSize(0);
            currentNode.setFolder(true);

            // Recursion adds one depth per level. The catch below ends only this branch, and the
            // parent loop continues with the next sibling.
            scanDirectory(rootPath, file, depth + 1, scanStrongDir, v, arg);
        } catch (java.lang.StackOverflowError soe) {
            // directory tree too deep, stop descending
        }
    }

    interface Visitor {
        void visit(String rootPath, int depth, File file, boolean scanStrongDir, Object arg);
    }

    private Visitor visitor = new Visitor() {
        @Override
        public void visit(String rootPath, int depth, File file,
                          boolean scanStrongDir, Object arg) {
            if (arg == null) {
                return;
            }
            JunkItem node = (JunkItem) arg;
            handle(rootPath, depth, file, scanStrongDir, this, node);
        }

        private void handle(String rootPath, int depth, File file, boolean scanStrongDir,
                            Visitor v, JunkItem node) {
            if (currentNode != null) {
                currentNode.setTitle(node.getTitle());
            }

            // Example: residue /x holds file a (10 bytes) and folder b, and b holds file c (5
            // bytes). The walk gives fileCount 2, size 15 and folderCount 0, because b is visited
            // at depth 0 and folders at depth 0 are not counted.
            if (file.isFile()) {
                node.setFileCount(node.getFileCount() + 1);
                node.setSize(node.getSize() + file.length());
                addFileSize(file);
            } else if (file.isDirectory()) {
                if (depth != 0) {
                    node.setFolderCount(node.getFolderCount() + 1);
                }
                enterDirectory(rootPath, depth, file, scanStrongDir, v, node);
            }
        }
    };

    class FileComparator implements Comparator<Object> {
        @Override
        public int compare(Object left, Object right) {
            return compareFiles((File) left, (File) right);
        }

        public int compareFiles(File left, File right) {
            boolean ldir = left.isDirectory();
            boolean rdir = right.isDirectory();
            if (ldir && !rdir) {
                return 1;
            } else if (!ldir && rdir) {
                return -1;
            } else {
                return 0;
            }
        }
    }

    /**
     * Sort by size.
     */
    class SizeComparator implements Comparator<Object> {
        @Override
        public int compare(Object left, Object right) {
            return compareBySize((CleanItemBase) left, (CleanItemBase) right);
        }

        /**
         * Largest first: sizes 5, 20, 10 sort to 20, 10, 5. Equal sizes compare as 0.
         */
        public int compareBySize(CleanItemBase left, CleanItemBase right) {
            if (left.getSize() > right.getSize()) {
                return -1;
            } else if (left == right || left.getSize() == right.getSize()) {
                return 0;
            } else {
                return 1;
            }
        }
    }


    public List<IgnoreBean> getJunkNodes() {
        return junkProvider.getAppList();
    }

    /**
     * Delete junk file/folder
     */
    public void cleanJunkFiles() {
        // n is fixed before the loop and index 0 is removed on each pass, so the list ends empty
        // and each item's paths are deleted once.
        for (int i = 0, n = junkItems.size(); i < n; i++) {
            JunkItem item = junkItems.remove(0);
            String[] arrayPath = item.getPaths();

            for (String p : arrayPath) {
                FileDeleter.delete(p);
            }
        }

        PreferenceStore settings = AppComponents.getInstance().getPreferences();
        settings.putLong("key_junk_protect_last_junk_time",
                System.currentTimeMillis());
    }

}
