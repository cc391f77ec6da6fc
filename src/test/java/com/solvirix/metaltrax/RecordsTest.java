/*
 * Checks the history and quotes screens for a customer and a prospect, and the order-line screen
 * that a tapped record opens. rows reads the records below the ListView's header by unwrapping its
 * HeaderViewListAdapter. It serves the order-line screen too, since both screens are BaseActivity
 * subtypes. Expected dates are computed back from today in MM-dd-yyyy.
 */
package com.solvirix.metaltrax;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

public class RecordsTest extends AppTest {

    /** The rows under the header, each "number date price" as shown. */
    static List<String> rows(BaseActivity screen) {
        ListView list = screen.getListView();
        // The list has a header view, so its adapter is a HeaderViewListAdapter. The wrapped
        // adapter numbers the records from 0, without the header.
        ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.order_number)).getText() + " "
                    + ((TextView) row.findViewById(R.id.order_date)).getText() + " "
                    + ((TextView) row.findViewById(R.id.order_price)).getText());
        }
        return rows;
    }

    static String daysAgo(int days) {
        return LocalDate.now().minusDays(days).format(DateTimeFormatter.ofPattern("MM-dd-yyyy"));
    }

    /** Prairie Fabrication, through the chooser of its two contact persons. */
    static CustomerInfoActivity prairie() {
        // The first customer of the list opened with index 0 has two contact persons, so a tap
        // opens a chooser. The first person is picked and confirmed with Ok.
        CustomerListActivity list = ContactsTest.list(home(), 0);
        shadowOf(list.getListView()).performItemClick(0);
        idle();
        shadowOf(dialog()).clickOnItem(0);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        return follow(list, CustomerInfoActivity.class);
    }

    static ShowRecordActivity records(CustomerInfoActivity info, int button) {
        info.findViewById(button).performClick();
        return follow(info, ShowRecordActivity.class);
    }

    @Test
    public void historyListsTheClosedOrdersUnderTheHeader() {
        ShowRecordActivity history = records(prairie(), R.id.btn_history);
        assertEquals("PRAIRIE FABRICATION", text(history, R.id.header_text));
        // Exactly one header view sits above the records.
        assertEquals(1, history.getListView().getHeaderViewsCount());
        assertEquals(List.of("O-51001 " + daysAgo(20) + " $350.00", "Q-21002 " + daysAgo(45) + " $224.00"),
                rows(history));
    }

    @Test
    public void quotesListTheOpenQuotesOfACustomerAndOfAProspect() {
        assertEquals(List.of("Q-21001 " + daysAgo(5) + " $768.00"), rows(records(prairie(), R.id.btn_quotes)));
        CustomerInfoActivity prospect = ContactsTest.open(ContactsTest.list(home(), 1), "NORTHFIELD CASTINGS");
        assertEquals(List.of("Q-31001 " + daysAgo(10) + " $960.00"), rows(records(prospect, R.id.btn_quotes)));
    }

    @Test
    public void noRecordsShowsTheServersMessageInsteadOfTheList() {
        ShowRecordActivity history = records(ContactsTest.contact("SANGAMON MACHINE SHOP"), R.id.btn_history);
        // With no records, the list is hidden and the server's message is shown in its place.
        assertEquals(View.GONE, history.getListView().getVisibility());
        assertEquals(View.VISIBLE, history.findViewById(R.id.message_layout).getVisibility());
        assertEquals("No Record Found", text(history, R.id.message_text));
    }

    @Test
    public void aTapOnARecordListsItsOrderLines() {
        ShowRecordActivity history = records(prairie(), R.id.btn_history);
        // ListView positions count the header as 0, so position 1 is the first record.
        shadowOf(history.getListView()).performItemClick(1);
        OrderDetailActivity order = follow(history, OrderDetailActivity.class);
        assertEquals("Order No 51001", text(order, R.id.header_text));
        assertEquals(List.of("SQ-TUBE-1.5 25 $350.00"), rows(order));

        // A prospect's quote opens the same order-line screen, titled with the order number.
        CustomerInfoActivity prospect = ContactsTest.open(ContactsTest.list(home(), 1), "NORTHFIELD CASTINGS");
        ShowRecordActivity quotes = records(prospect, R.id.btn_quotes);
        shadowOf(quotes.getListView()).performItemClick(1);
        order = follow(quotes, OrderDetailActivity.class);
        assertEquals("Order No 31001", text(order, R.id.header_text));
        assertEquals(List.of("CAST-BILLET-4 15 $960.00"), rows(order));
    }
}
