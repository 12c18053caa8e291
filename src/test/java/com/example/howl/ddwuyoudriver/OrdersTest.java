/*
 * Exercises Home's order lists, the order detail, the phone and QR dialogs, the back handling and
 * BaseAdapter. Each test logs in through AppTest.home with a phone number whose server data fits
 * the case. It finds fragments among Home's fragments with frag and polls list sizes with rows,
 * which is -1 until a view exists. drag sends a synthetic touch gesture to a list's refresh
 * layout. state and message read the status overlay shown instead of the list. decode reads a
 * dialog's QR image back to text.
 */
package com.example.howl.ddwuyoudriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.howl.ddwuyoudriver.activity.HomeActivity;
import com.example.howl.ddwuyoudriver.activity.OrderDetailActivity;
import com.example.howl.ddwuyoudriver.baseAdapter.BaseAdapter;
import com.example.howl.ddwuyoudriver.fragment.DoingFragment;
import com.example.howl.ddwuyoudriver.fragment.DoneFragment;
import com.example.howl.ddwuyoudriver.fragment.OrderFragment;
import com.example.howl.ddwuyoudriver.fragment.TodoFragment;
import com.example.howl.ddwuyoudriver.holder.OrderViewHolder;
import com.example.howl.ddwuyoudriver.network.URL_M;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Order lists, detail and calls, the QR dialog, leaving Home, BaseAdapter. */
public class OrdersTest extends AppTest {

    /** Tabs and pager, push (next page, past the last), pull (page 1), visibility reload, offline and retry. */
    @Test
    public void listsFillByTabPullPushAndRetry() {
        HomeActivity home = home("13800000001");
        Fragment todo = frag(home, TodoFragment.class);
        // Both lists load when Home starts: to-do shows its first page of 5 rows, and in-progress
        // shows 2.
        waitFor(() -> rows(todo) == 5 && rows(frag(home, DoingFragment.class)) == 2);
        // Pushing at the end loads the next page, which adds 2 rows (5 to 7). The pull that
        // follows reloads page 1 and brings the list back to 5.
        drag(todo, -300);
        waitFor(() -> rows(todo) == 7);
        drag(todo, 300);
        waitFor(() -> rows(todo) == 5);
        drag(todo, -300);
        waitFor(() -> rows(todo) == 7);
        drag(todo, -300); // past the last page: nothing added, the loaded rows stay
        waitForToast("没有更多数据了~~~");
        assertEquals(7, rows(todo));
        // The refresh layout stays visible after the no-more-data toast, unlike after the network
        // failure below.
        assertEquals(View.VISIBLE, todo.getView().findViewById(R.id.refresh).getVisibility());
        View order = frag(home, OrderFragment.class).getView();
        ViewPager pager = order.findViewById(R.id.viewpager);
        // Tab ve2 moves the pager to index 1, which becomes the visible DoingFragment.
        order.findViewById(R.id.ve2).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(frag(home, DoingFragment.class).getUserVisibleHint());
        order.findViewById(R.id.ve1).performClick();
        waitFor(() -> rows(todo) == 5); // shown again: reloaded from page 1
        order.findViewById(R.id.ve3).performClick();
        Fragment done = frag(home, DoneFragment.class);
        waitFor(() -> rows(done) == 2);

        URL_M.change("localhost:1"); // the server cannot be reached
        drag(done, 300);
        // A failed request replaces the list with the overlay's message and hides the refresh
        // layout.
        waitFor(() -> "网络连接失败，请检查网络后重试".equals(message(done)));
        assertEquals(View.GONE, done.getView().findViewById(R.id.refresh).getVisibility());
        // The server address is restored before pressing the retry button (state index 2), so the
        // reload brings back the 2 rows.
        URL_M.change("localhost:" + TestMyApp.server.port());
        state(done, 2).performClick();
        waitFor(() -> done.getView().findViewById(R.id.refresh).getVisibility() == View.VISIBLE);
        assertEquals(2, rows(done));
    }

    /** The empty state and its retry; unverified drivers see backgrounds, no scan. */
    @Test
    public void emptyStateAndUnverifiedDrivers() {
        HomeActivity home = home("13800000010");
        Fragment todo = frag(home, TodoFragment.class);
        // This number has no orders, so the overlay shows the empty message, and its button
        // refreshes the list.
        waitFor(() -> "您还没有相关的送货单，点击刷新".equals(message(todo)));
        // The refresh layout's first child is used as its header. It shows the refreshing label
        // right after the click and is hidden once the reply has been handled.
        View header = ((ViewGroup) todo.getView().findViewById(R.id.refresh)).getChildAt(0);
        state(todo, 2).performClick();
        assertEquals("正在刷新…", ((TextView) header).getText().toString());
        waitFor(() -> header.getVisibility() == View.GONE);
        assertEquals("您还没有相关的送货单，点击刷新", message(todo));

        // home can run again within a test: it waits for pending requests, saves the new phone and
        // goes through splash and login again.
        home = home("13800000004");
        // For an unverified driver, the list's main view gets a background image and the refresh
        // layout is hidden. The scan button only shows a toast.
        checkBackground(frag(home, TodoFragment.class), R.mipmap.bg_comfirming);
        home.findViewById(R.id.lin_scan).performClick();
        assertEquals("请先认证！", ShadowToast.getTextOfLatestToast());
        checkBackground(frag(home("13800000002"), DoingFragment.class), R.mipmap.bg_no_comfirm);
    }

    /** A row opens its detail; the row's and the detail's phone icons dial sender or receiver. */
    @Test
    public void rowOpensDetailAndPhoneIconsDial() {
        HomeActivity home = home("13800000001");
        Fragment todo = frag(home, TodoFragment.class);
        waitFor(() -> rows(todo) == 5);
        // Row positions must already be laid out, or findViewHolderForAdapterPosition returns null
        // and row() throws.
        row(todo, 0).performClick();
        OrderDetailActivity detail = next(OrderDetailActivity.class);
        assertEquals("DD20261217001", ((TextView) detail.findViewById(R.id.tv_number)).getText().toString());
        // The call permission is granted before any icon is pressed, so each choice starts an
        // ACTION_CALL that call() can read.
        shadowOf(app()).grantPermissions(Manifest.permission.CALL_PHONE);
        detail.findViewById(R.id.im_right).performClick();
        // In these phone dialogs lin1 dials the first listed party and lin2 the second, whose
        // number tv_number2 shows.
        ShadowDialog.getLatestDialog().findViewById(R.id.lin1).performClick();
        assertEquals("tel:0531-88880001", call());
        row(todo, 1).findViewById(R.id.im_phone).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("收货方：022-23330003", ((TextView) dialog.findViewById(R.id.tv_number2)).getText().toString());
        dialog.findViewById(R.id.lin2).performClick();
        assertEquals("tel:022-23330003", call());
    }

    /** An in-transit row's tv_delivery asks qrToString and shows its QR code. */
    @Test
    public void inTransitRowShowsItsQrCode() {
        HomeActivity home = home("13800000001");
        Fragment doing = frag(home, DoingFragment.class);
        waitFor(() -> rows(doing) == 2);
        // Row 1 of the in-progress list is the in-transit order. Its dialog appears only once the
        // reply to its request is handled, hence the waitFor.
        row(doing, 1).findViewById(R.id.tv_delivery).performClick();
        waitFor(() -> qrDialog() != null);
        // Comparing the decoded text checks both the string the app received and how it was
        // rendered.
        assertEquals("RECEIVE-DD20261217009-13800000001", decode(qrDialog()));
    }

    /** Back once shows the hint; twice within a second leaves Home, later only hints again. */
    @Test
    public void backTwiceWithinASecondLeavesHome() {
        HomeActivity home = home("13800000001");
        // The first press shows the exit hint. After 1100 ms of real sleep the second press only
        // hints again, so there are two toasts. The third press, right after, finishes Home.
        home.onBackPressed();
        assertEquals(home.getString(R.string.exit_app), ShadowToast.getTextOfLatestToast());
        sleep(1100);
        home.onBackPressed();
        assertFalse(home.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    /** BaseAdapter with SettingDelegate binds OrderViewHolder rows; tv_delivery shows the QR code. */
    @Test
    public void baseAdapterBindsOrderRowsWithQrCode() {
        HomeActivity home = home("13800000001");
        // This standalone RecyclerView has no window, so layOut measures and lays it out by hand
        // to create the holders.
        RecyclerView rv = new RecyclerView(home);
        rv.setLayoutManager(new LinearLayoutManager(home));
        List<String> data = new ArrayList<>(Arrays.asList("a", "b"));
        List<String> clicked = new ArrayList<>();
        // The adapter turns item_order rows into OrderViewHolder instances, which the assertion
        // below checks.
        BaseAdapter<String> adapter = new BaseAdapter<>(home, data, R.layout.item_order, new BaseAdapter.onItemClickListener<String>() {
            @Override
            public void onClick(View v, String item) {
                clicked.add(item);
            }

            @Override
            public boolean onLongClick(View v, String item) {
                return false;
            }
        });
        rv.setAdapter(adapter);
        layOut(rv);
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(1);
        assertTrue(holder instanceof OrderViewHolder);
        holder.itemView.findViewById(R.id.tv_delivery).performClick();
        // No waitFor is needed here because the dialog is already showing after the click. Only
        // the start of the text is compared.
        assertTrue(decode(qrDialog()).startsWith("https://timgsa.baidu.com/timg?image&quality=80&"));
        data.add(0, "c"); // a row inserted above: the row of "b" moves down without a new bind
        adapter.notifyItemInserted(0);
        layOut(rv);
        // The click must report "b", which is the holder's item, not "a", which now sits at the
        // index the holder was bound at.
        holder.itemView.performClick();
        assertEquals(Arrays.asList("b"), clicked);
    }

    /**
     * An exact 600 by 4000 spec gives these few rows room, so every position gets a laid-out
     * holder.
     */
    private static void layOut(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 600, 4000);
    }

    /**
     * Thread.sleep lets real time pass. Idling the looper would not do that.
     */
    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Returns the first fragment of that class that the manager holds, or null when none has been
     * added yet.
     */
    static Fragment frag(HomeActivity home, Class<?> cls) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return f;
            }
        }
        return null;
    }

    /**
     * Returns -1 while the fragment or its view is missing, so waitFor conditions that poll rows
     * stay false instead of throwing.
     */
    static int rows(Fragment f) {
        return f == null || f.getView() == null ? -1 : rv(f).getAdapter().getItemCount();
    }

    private static RecyclerView rv(Fragment f) {
        return f.getView().findViewById(R.id.rv);
    }

    private static View row(Fragment f, int position) {
        return rv(f).findViewHolderForAdapterPosition(position).itemView;
    }

    /** The shown state over a list: 1 its message, 2 its button; null while the list shows. */
    private static TextView state(Fragment f, int index) {
        // Child 1 of status_layout is the overlay. When it is absent or not VISIBLE, the list is
        // showing and the result is null.
        ViewGroup status = f.getView().findViewById(R.id.status_layout);
        View v = status.getChildAt(1);
        return v == null || v.getVisibility() != View.VISIBLE ? null : (TextView) ((ViewGroup) v).getChildAt(index);
    }

    private static String message(Fragment f) {
        return state(f, 1) == null ? null : state(f, 1).getText().toString();
    }

    private static void checkBackground(Fragment f, int resId) {
        View main = f.getView().findViewById(R.id.main_view);
        // getCreatedFromResId links the background drawable back to the mipmap resource it was
        // loaded from.
        assertEquals(resId, shadowOf(main.getBackground()).getCreatedFromResId());
        assertEquals(View.GONE, f.getView().findViewById(R.id.refresh).getVisibility());
    }

    /**
     * Scrolls the list to its top and pulls down there (dy > 0), or to its end and pushes up, once
     * the loads already asked for (a first shown list asks twice) have answered.
     */
    static void drag(Fragment f, int dy) {
        RecyclerView rv = rv(f);
        rv.scrollToPosition(dy > 0 ? 0 : rv.getAdapter().getItemCount() - 1);
        // Answering pending loads first keeps a late reply from resetting the list during the
        // gesture. Waiting for the edge makes sure the gesture starts where the list can scroll no
        // further.
        waitForRequests();
        waitFor(() -> !rv.canScrollVertically(dy > 0 ? -1 : 1));
        View v = f.getView().findViewById(R.id.refresh);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 5; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Six events share one timestamp: DOWN, four MOVEs each stepping dy/4, then UP at the
            // last position. For dy = -300 the y values are 400, 325, 250, 175, 100 and 100.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100, 400 + dy * Math.min(i, 4) / 4, 0));
        }
    }

    /** The number dialled by the ACTION_CALL the app started last. */
    private static String call() {
        // getNextStartedActivity takes the intent off Robolectric's queue, so the next call()
        // reads the next intent started.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, intent.getAction());
        return intent.getData().toString();
    }

    private static ImageView qrDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null unless the latest dialog is showing, so waitFor can poll it before a reply
        // has opened the dialog.
        return dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.im_qrcode);
    }

    /** Reads the QR code drawn in the image back with ZXing. */
    private static String decode(ImageView image) {
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // ZXing reads the ARGB pixels through RGBLuminanceSource and HybridBinarizer. A failed
        // decode becomes an AssertionError that carries the cause.
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
