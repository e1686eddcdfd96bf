/*
 * Backs a pager that has exactly one page, whose fragment comes from currentTab and not from the
 * position. The page's item id is currentTab, so after a tab change the page reads as a new item
 * and gets a fresh fragment.
 */
package app.ui;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import app.ui2.ConnectionFragment;
import app.ui2.LocationsFragment;
import app.ui2.SettingsFragment;
import app.ui2.SubscriptionFragment;

public final class FragmentTabAdapter extends FragmentStateAdapter  {
    public int currentTab;

    public FragmentTabAdapter(@NonNull FragmentManager fragmentManager, Lifecycle lifecycle) {
        super(fragmentManager, lifecycle);
    }

    @Override
    public boolean containsItem(long itemId) {
        // Only the current tab's id counts as present, so a fragment kept for an earlier tab is
        // dropped.
        return itemId == currentTab;
    }

    @Override
    @NonNull
    public Fragment createFragment(int position) {
        switch (currentTab) {
            case 0:
            // Tabs 0 and 1 and any unknown value all give the connection fragment.
            default:
                return new ConnectionFragment();
            case 1:
                return new ConnectionFragment();
            case 2:
                return new LocationsFragment();
            case 3:
                return new SettingsFragment();
            case 4:
                return new SubscriptionFragment();
        }
    }

    @Override
    public int getItemCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        return currentTab;
    }
}
