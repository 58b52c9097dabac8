/*
 * Walks the permission scan from PermissionScanActivity to PermissionListActivity and its
 * fragments, and checks how PermissionAppManager orders and reloads sensitive apps. setUp resets
 * the singletons and installs four apps: three ask for contacts or location permissions, one only
 * for INTERNET. Results that arrive later are read through waitFor, or by listening on the
 * application's event bus for SensitiveAppsLoadedEvent.
 */
package com.hi.security.perm;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.hi.security.R;
import com.hi.security.receiver.PackageChangeReceiver;
import com.hi.security.scan.permission.PermissionListActivity;
import com.hi.security.scan.permission.PermissionScanActivity;
import com.hi.security.scan.permission.bean.AppBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import unnamed.AppComponents;
import unnamed.EventListener;
import unnamed.PermissionAppManager;
import unnamed.PermissionGroupItem;
import unnamed.SensitiveAppsLoadedEvent;

import com.hi.security.application.SecurityApplication;

import static com.hi.security.perm.PermTestSupport.install;
import static com.hi.security.perm.PermTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermissionScanTest {

    @Before
    public void setUp() throws Exception {
        PermTestSupport.freshApp();
        // Each app gets its own uid; install also writes a 2048-byte package file whose size the
        // detail screen shows.
        install("com.test.contacts", "Contacts App", 10101, Manifest.permission.READ_CONTACTS);
        install("com.test.maps", "Maps App", 10102, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.INTERNET);
        install("com.test.both", "Both App", 10103, Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.ACCESS_COARSE_LOCATION);
        install("com.test.plain", "Plain App", 10104, Manifest.permission.INTERNET);
    }

    /**
     * The scan finds the apps with sensitive permissions; the list shows their groups with app
     * counts, a group its apps by permission count, an app its detail rows.
     */
    @Test
    public void scanListsGroupsAppsAndDetail() throws Exception {
        final PermissionScanActivity scan = Robolectric.buildActivity(PermissionScanActivity.class).setup().get();
        // The scan does not finish at once, so the test polls until the list activity has been
        // started.
        Intent next = waitFor(new Callable<Intent>() {
            @Override
            public Intent call() {
                return shadowOf(scan).getNextStartedActivity();
            }
        });
        assertEquals(PermissionListActivity.class.getName(), next.getComponent().getClassName());
        List<String> found = next.getStringArrayListExtra("sensitive-apps");
        // Plain App, which asks only for INTERNET, is left out.
        assertEquals(3, found.size());
        assertTrue(found.containsAll(Arrays.asList("com.test.contacts", "com.test.maps", "com.test.both")));

        final PermissionListActivity list = Robolectric.buildActivity(PermissionListActivity.class, next).setup().get();
        final ListView groups = waitFor(new Callable<ListView>() {
            @Override
            public ListView call() {
                ListView lv = list.findViewById(R.id.lv_container);
                return lv.getAdapter() == null ? null : lv;
            }
        });
        // Contacts counts Contacts App and Both App; Location counts Maps App and Both App, whose
        // coarse location is enough.
        assertEquals(2, groups.getAdapter().getCount());
        PermissionGroupItem contacts = (PermissionGroupItem) groups.getAdapter().getItem(0);
        PermissionGroupItem location = (PermissionGroupItem) groups.getAdapter().getItem(1);
        assertEquals("Contacts", contacts.name);
        assertEquals(2, contacts.count);
        assertEquals("Location", location.name);
        assertEquals(2, location.count);

        // Clicking a group puts an app-list fragment into R.id.container, which waitFor looks up
        // until its list has an adapter.
        shadowOf(groups).performItemClick(0);
        final ListView apps = waitFor(new Callable<ListView>() {
            @Override
            public ListView call() {
                Fragment f = list.getSupportFragmentManager().findFragmentById(R.id.container);
                ListView lv = f == null || f.getView() == null ? null : (ListView) f.getView().findViewById(R.id.lv_container);
                return lv == null || lv.getAdapter() == null ? null : lv;
            }
        });
        assertEquals(2, apps.getAdapter().getCount());
        // Both App, with three permissions, comes before Contacts App with one.
        assertEquals("Both App", ((AppBean) apps.getAdapter().getItem(0)).appName);
        assertEquals("Contacts App", ((AppBean) apps.getAdapter().getItem(1)).appName);
        // The header title follows the selected group.
        assertEquals("Contacts", ((TextView) list.findViewById(R.id.tv_permission_header_title)).getText().toString());

        shadowOf(apps).performItemClick(0);
        Fragment detail = waitFor(new Callable<Fragment>() {
            @Override
            public Fragment call() {
                return list.getSupportFragmentManager().findFragmentByTag("PermissionDetailFragment");
            }
        });
        assertEquals("Both App", ((TextView) detail.getView().findViewById(R.id.tv_app_name)).getText().toString());
        // The package file is 2048 bytes, so the shown size contains a "2".
        assertTrue(((TextView) detail.getView().findViewById(R.id.tv_app_size)).getText().toString().contains("2"));
        ListView rows = detail.getView().findViewById(R.id.lv_container);
        // READ_CONTACTS and WRITE_CONTACTS fold into one Contacts row with their descriptions
        // joined one per line; coarse location gives the Location row.
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("Contacts", ((Map<?, ?>) rows.getAdapter().getItem(0)).get("group"));
        assertEquals("· Read your contacts\n· Change your contacts", ((Map<?, ?>) rows.getAdapter().getItem(0)).get("desc"));
        assertEquals("Location", ((Map<?, ?>) rows.getAdapter().getItem(1)).get("group"));

        // Back pops the detail fragment; waitFor then waits until its tag is gone.
        list.onBackPressed();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getSupportFragmentManager().findFragmentByTag("PermissionDetailFragment") == null;
            }
        });
    }

    /**
     * Apps absent from the list saved on the last run come first, then more permissions first.
     */
    @Test
    public void newAppsFirstThenByPermissionCount() throws Exception {
        // The package list saved on the last run names only Both App, so it alone is not new.
        AppComponents.getInstance().getAppDataStore().savePermissionPackages(Arrays.asList("com.test.both"));
        Intent intent = new Intent().putStringArrayListExtra("sensitive-apps",
                new java.util.ArrayList<>(Arrays.asList("com.test.both", "com.test.contacts", "com.test.maps")));
        final List<?>[] loaded = new List<?>[1];
        // The listener unregisters itself on its first event so a later event cannot overwrite the
        // captured list.
        SecurityApplication.getEventBus().register(new EventListener<SensitiveAppsLoadedEvent>() {
            @Override
            public void onEvent(SensitiveAppsLoadedEvent event) {
                loaded[0] = event.apps;
                SecurityApplication.getEventBus().unregister(this);
            }
        });
        // Called in this order: the names come from the intent extra, then the details are loaded;
        // the event may arrive later, hence waitFor.
        PermissionAppManager.getInstance().loadSensitiveApps(intent);
        PermissionAppManager.getInstance().loadSensitiveAppDetails();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return loaded[0] != null;
            }
        });
        List<?> apps = loaded[0];
        // Maps and Contacts are new and come before Both, although Both has the most permissions;
        // among the new ones Maps leads.
        assertEquals("com.test.maps", ((AppBean) apps.get(0)).packageName);
        assertTrue(((AppBean) apps.get(0)).isNew);
        assertEquals("com.test.contacts", ((AppBean) apps.get(1)).packageName);
        assertEquals("com.test.both", ((AppBean) apps.get(2)).packageName);
        assertEquals(false, ((AppBean) apps.get(2)).isNew);
    }

    /**
     * Uninstalling the last sensitive app posts an empty list, so an open list drops it.
     */
    @Test
    public void uninstallingTheLastSensitiveAppEmptiesTheList() throws Exception {
        // The manager starts with Contacts App as its only sensitive app.
        PermissionAppManager.getInstance().loadSensitiveApps(new Intent().putStringArrayListExtra("sensitive-apps",
                new java.util.ArrayList<>(Arrays.asList("com.test.contacts"))));
        final boolean[] emptied = new boolean[1];
        SecurityApplication.getEventBus().register(new EventListener<SensitiveAppsLoadedEvent>() {
            @Override
            public void onEvent(SensitiveAppsLoadedEvent event) {
                // OR-ing keeps the flag once an empty list has been seen, even if other events
                // follow.
                emptied[0] |= event.apps.isEmpty();
            }
        });
        // The package is deleted from the package manager before the receiver runs, so a reload no
        // longer finds it.
        shadowOf(PermTestSupport.app().getPackageManager()).deletePackage("com.test.contacts");
        // The receiver is called directly with a removal intent rather than through a broadcast.
        new PackageChangeReceiver().onReceive(PermTestSupport.app(),
                new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.test.contacts")));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return emptied[0];
            }
        });
    }
}
