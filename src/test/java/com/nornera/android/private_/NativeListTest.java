/*
 * Tests the adapter wrappers and ItemVisibilityListener used for native lists. rows() builds a
 * twenty-row RecyclerView adapter with three view types. The wrappers report counts and the next
 * free view type. Scrolling a laid-out list reports the visible range each time. A listener must
 * not keep its list reachable.
 */
package com.nornera.android.private_;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.nornera.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NativeListTest {

    /** Twenty rows of 100 px; every third row uses the first free native-ad view type, the next one the type after it. */
    public static RecyclerView.Adapter<RecyclerView.ViewHolder> rows() {
        return new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View row = new View(parent.getContext());
                row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 20;
            }

            @Override
            public int getItemViewType(int position) {
                // Example: position 4 has remainder 1 and gets ilm_native_ad + 1, position 3 gets
                // ilm_native_ad and position 5 gets 0; so the types in use are 0, ilm_native_ad
                // and ilm_native_ad + 1.
                return position % 3 == 2 ? 0 : R.id.ilm_native_ad + position % 3;
            }
        };
    }

    @Test
    public void wrappersReportTheAdapterAndTheNextUnusedViewType() {
        RecyclerAdapterWrapper recycler = new RecyclerAdapterWrapper(rows());
        assertEquals(20, recycler.getCount());
        assertEquals(3, recycler.getViewTypeCount());
        assertEquals(R.id.ilm_native_ad + 1, recycler.getItemViewType(4));
        // With ilm_native_ad and ilm_native_ad + 1 taken, the next free type is ilm_native_ad + 2.
        assertEquals(R.id.ilm_native_ad + 2, recycler.getNextUnusedViewType());

        Context context = RuntimeEnvironment.getApplication();
        ListAdapterWrapper list = new ListAdapterWrapper(
                new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, Arrays.asList("a", "b")));
        assertEquals(2, list.getCount());
        assertEquals("b", list.getItem(1));
        // The ArrayAdapter uses only type 0, so the next free type is 1.
        assertEquals(1, list.getNextUnusedViewType());
    }

    @Test
    public void scrollingReportsTheVisibleItems() {
        final List<int[]> seen = new ArrayList<>();
        RecyclerView view = new RecyclerView(RuntimeEnvironment.getApplication());
        view.setLayoutManager(new LinearLayoutManager(view.getContext()));
        view.setAdapter(rows());
        view.addOnScrollListener(new ItemVisibilityListener() {
            @Override
            public void onVisibleItemsChanged(RecyclerView recyclerView, int start, int end, int count) {
                seen.add(new int[] {start, end, count});
            }
        });
        // Worked numbers: 50 px top padding in a 400 px list leaves 350 px for rows of 100 px. At
        // offset 0, rows sit at 50–150, 150–250, 250–350 and 350–450, so rows 0 to 3 are visible.
        // That is the first report, made after layout.
        view.setPadding(0, 50, 0, 0);
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 400);
        // Scrolling 250 puts row 2 at 0–100, overlapping the area below the padding, and row 5 at
        // 300–400, so the report is 2 to 5. The 10000 scroll stops at the maximum offset of 2000 −
        // 350 = 1650, which shows rows 16 to 19. The −1660 scroll stops back at 0, showing 0 to 3;
        // the four reports are one after layout and one for each scroll.
        view.scrollBy(0, 250);
        view.scrollBy(0, 10000);
        view.scrollBy(0, -1660);

        assertEquals(4, seen.size());
        assertArrayEquals(new int[] {0, 3, 20}, seen.get(0));
        assertArrayEquals(new int[] {2, 5, 20}, seen.get(1));
        assertArrayEquals(new int[] {16, 19, 20}, seen.get(2));
        assertArrayEquals(new int[] {0, 3, 20}, seen.get(3));
    }

    /** A list that the listener has seen scroll, held by nothing else. */
    private static WeakReference<RecyclerView> scrolledList(ItemVisibilityListener listener) {
        RecyclerView view = new RecyclerView(RuntimeEnvironment.getApplication());
        view.setLayoutManager(new LinearLayoutManager(view.getContext()));
        view.setAdapter(rows());
        view.addOnScrollListener(listener);
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 400);
        view.scrollBy(0, 250);
        return new WeakReference<>(view);
    }

    @Test
    public void aListenerThatOutlivesItsListLetsTheListGo() throws Exception {
        // The listener overrides nothing; reachabilityFence keeps it alive to the end, so only the
        // list can be collected.
        ItemVisibilityListener listener = new ItemVisibilityListener() {
        };
        WeakReference<RecyclerView> list = scrolledList(listener);
        // Up to 50 collection attempts, stopping once the list is gone; if the listener held the
        // list strongly, it would stay reachable and the assertion would fail.
        for (int i = 0; i < 50 && list.get() != null; i++) {
            System.gc();
            Thread.sleep(10);
        }
        assertNull(list.get());
        Reference.reachabilityFence(listener);
    }
}
