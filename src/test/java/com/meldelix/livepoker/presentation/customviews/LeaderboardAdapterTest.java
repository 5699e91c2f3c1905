/*
 * Fills a LeaderboardAdapter built on the leaderboard row layout with generated friends, then
 * checks how many rows it reports as pages open and whether the footer row's show-next-ten button
 * is visible.
 */
package com.meldelix.livepoker.presentation.customviews;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.FrameLayout;

import com.meldelix.livepoker.R;
import com.meldelix.livepoker.zlib.ZFriend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The leaderboard's pages of ten and its footer row. */
@RunWith(RobolectricTestRunner.class)
public class LeaderboardAdapterTest {

    /**
     * Each friend gets its own zid and first name: for example, i = 0 gives "1:300" and "F0".
     */
    static List<ZFriend> friends(int count) {
        List<ZFriend> friends = new ArrayList<ZFriend>();
        for (int i = 0; i < count; i++) {
            Map<String, String> values = new HashMap<String, String>();
            values.put("zid", "1:" + (300 + i));
            values.put("first_name", "F" + i);
            friends.add(new ZFriend(values));
        }
        return friends;
    }

    static int pagingButtons(LeaderboardAdapter adapter) {
        // The footer is the last position, and the null convertView makes the adapter build a new
        // row for it.
        View footer = adapter.getView(adapter.getCount() - 1, null, new FrameLayout(RuntimeEnvironment.getApplication()));
        return footer.findViewById(R.id.leaderboardListItem_showNext10Btn).getVisibility();
    }

    static LeaderboardAdapter adapter(int count) {
        LeaderboardAdapter adapter = new LeaderboardAdapter(RuntimeEnvironment.getApplication(), R.layout.leaderboard_list_item);
        adapter.setContent(friends(count));
        return adapter;
    }

    @Test
    public void pagesOfTenThenAll() {
        LeaderboardAdapter adapter = adapter(25);
        assertEquals(10 + 1, adapter.getCount());
        // Position 10 is the footer after the first ten friends, so it has no item.
        assertNull(adapter.getItem(10));
        assertEquals(View.VISIBLE, pagingButtons(adapter));
        adapter.showNext();
        assertEquals(20 + 1, adapter.getCount());
        assertEquals(View.VISIBLE, pagingButtons(adapter));
        adapter.showNext();
        // The third page holds only the last five friends, so all 25 rows and the footer show and
        // the button is hidden.
        assertEquals(25 + 1, adapter.getCount());
        assertEquals(View.INVISIBLE, pagingButtons(adapter));

        adapter = adapter(25);
        adapter.showAll();
        assertEquals(25 + 1, adapter.getCount());
        assertEquals(View.INVISIBLE, pagingButtons(adapter));
    }

    @Test
    public void shortListsHaveNoPaging() {
        assertEquals(7 + 1, adapter(7).getCount());
        assertEquals(View.INVISIBLE, pagingButtons(adapter(7)));
        // Three friends get no footer row at all, while seven get one with its button hidden.
        assertEquals(3, adapter(3).getCount());
    }
}
