package adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of a ViewPager2, one fragment per tab, with the tab titles and (for the move-files tabs)
 * icons. Pages are added after the pager and its TabLayoutMediator are set up, so every add
 * notifies the pager.
 */
public class FileTypePagerAdapter extends FragmentStateAdapter {
    public final List<Fragment> fragments = new ArrayList<>();
    public final List<String> tabTitles = new ArrayList<>();
    public final List<Integer> tabIcons = new ArrayList<>();

    public FileTypePagerAdapter(FragmentActivity activity) {
        super(activity);
    }

    public void addPage(int iconRes, String title, Fragment fragment) {
        tabIcons.add(iconRes);
        addFragment(title, fragment);
    }

    public void addFragment(String title, Fragment fragment) {
        fragments.add(fragment);
        tabTitles.add(title);
        notifyItemInserted(fragments.size() - 1);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public int getItemCount() {
        return fragments.size();
    }
}
