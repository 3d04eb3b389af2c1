package com.wellaren.downloads;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.wellaren.Wait;
import com.wellaren.activity.MainActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.Module;

import java.lang.reflect.Field;
import java.util.Map;

/** Opens the Downloads module as the Home page does and finds the page shown in it. */
final class DownloadsScreen {
    static <T extends Fragment> T open(MainActivity activity, Class<T> page) {
        forgetFileProviderRoots();
        ApplicationContext app = (ApplicationContext) activity.getApplication();
        Module downloads = app.database.getModulesByGuid("downloads").get(0);
        activity.openModule(downloads.getType(), downloads.getModuleId(), downloads.getGuid(), true, false);
        Wait.until(() -> find(activity.getSupportFragmentManager(), page) != null);
        return find(activity.getSupportFragmentManager(), page);
    }

    /**
     * FileProvider keeps the folders of the first test that used it for the whole run, and each
     * test has its own folders (robolectric/robolectric#8773).
     */
    private static void forgetFileProviderRoots() {
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
            T child = find(fragment.getChildFragmentManager(), type);
            if (child != null) {
                return child;
            }
        }
        return null;
    }
}
