/*
 * Tests the feedback and expert-service screens against the local AccountServer. Feedback is
 * checked on the client first, then posted and stored on the server. The expert list loads,
 * reloads on pull-down and pages. Leaving the expert screen while its request hangs must not
 * crash. Results arrive asynchronously, so each test polls with waitFor for a toast, an adapter
 * count or a server record.
 */
package com.evlarix.account;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.evlarix.R;
import com.evlarix.common.Common;
import com.evlarix.presenter.ExpertServicePresenter;
import com.evlarix.stubs.AccountServer;
import com.evlarix.view.ExpertServiceActivity;
import com.evlarix.view.FeedbackActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;

public class AccountServicesTest extends AccountBase {

    @Test
    public void feedbackIsCheckedThenStored() {
        FeedbackActivity screen = open(FeedbackActivity.class);
        EditText text = screen.findViewById(R.id.edit_yijianfankui);
        EditText phone = screen.findViewById(R.id.edit_yijianfankui_phone);
        // Empty text first: the please_feedback toast is checked straight after the click, with no
        // server round trip.
        click(screen, R.id.but_yijianfankui);
        assertEquals(text(R.string.please_feedback), ShadowToast.getTextOfLatestToast());
        text.setText("希望增加导出功能");
        // Ten digits are rejected with phone_err; the eleven-digit number set next passes the
        // check.
        phone.setText("1391234567");
        click(screen, R.id.but_yijianfankui);
        assertEquals(text(R.string.phone_err), ShadowToast.getTextOfLatestToast());
        phone.setText("13912345678");
        click(screen, R.id.but_yijianfankui);
        waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        // An empty phone is accepted too; the second stored entry has nothing before the colon, as
        // the expected list shows.
        phone.setText("");
        click(screen, R.id.but_yijianfankui);
        waitFor(() -> server.feedbacks().size() == 2);
        assertEquals("[13912345678: 希望增加导出功能, : 希望增加导出功能]", server.feedbacks().toString());
    }

    @Test
    public void expertsAreListedAndReloaded() throws Exception {
        ExpertServiceActivity screen = open(ExpertServiceActivity.class);
        RecyclerView list = screen.findViewById(R.id.recycler_expert);
        waitFor(() -> list.getAdapter().getItemCount() == 6);
        // Laying the RecyclerView out creates its child views; without a layout pass getChildAt
        // would find no row to read.
        list.layout(0, 0, 1080, 1920);
        assertEquals("王芳", shown(list.getChildAt(1).findViewById(R.id.tv_name)));
        SwipeRefreshLayout swipe = screen.findViewById(R.id.swipeRefreshLayout);
        // SwipeRefreshLayout offers no public way to fire its listener, so the private mListener
        // is read by reflection and called as a pull-down would call it.
        Field pull = SwipeRefreshLayout.class.getDeclaredField("mListener");
        pull.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) pull.get(swipe)).onRefresh();
        waitFor(() -> !swipe.isRefreshing());
        assertEquals(6, list.getAdapter().getItemCount());
        // Exactly two queryExpert requests: the load on open and the reload from the refresh.
        assertEquals(2, server.requests().stream().filter(r -> r.endsWith("queryExpert.htm")).count());
        Field size = ExpertServicePresenter.class.getDeclaredField("pageSize");
        size.setAccessible(true);
        // Set on the presenter the screen holds, so the reload below uses it and
        // getExpertServiceNext then asks for the page after the first four.
        size.set(screen.getPresenter(), 4); // the 6 experts in pages of 4
        screen.getPresenter().getExpertServices();
        waitFor(() -> !swipe.isRefreshing());
        screen.getPresenter().getExpertServiceNext();
        waitFor(() -> list.getAdapter().getItemCount() == 7); // 6 and the paging footer
    }

    /** Leaving a screen while its request waits for an answer must not crash. */
    @Test
    public void leavingWhileARequestWaits() throws Exception {
        server.stop();
        // Binds the freed port on the same host with a socket that accepts connections but never
        // answers, so the expert request stays pending.
        try (ServerSocket silent = new ServerSocket(8888, 5, InetAddress.getByName(Common.host("")))) {
            // The accept loop ends when try-with-resources closes the socket, which makes accept
            // throw into the empty catch.
            new Thread(() -> {
                try {
                    while (true) silent.accept();
                } catch (Exception closed) {
                }
            }).start();
            // The whole lifecycle runs to destroy while the request is outstanding; settle then
            // gives a late callback a second to arrive at the destroyed activity.
            Robolectric.buildActivity(ExpertServiceActivity.class).setup().pause().stop().destroy();
            settle(1000);
        } finally {
            // In finally, so the port goes back to a fresh AccountServer for the class's remaining
            // tests even when this test fails.
            server = AccountServer.start(8888);
        }
    }
}
