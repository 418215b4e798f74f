/*
 * Tests of the traffic result screen. One test drives the app from the main menu through the list,
 * the map and one report's detail. The other two build the list adapter directly on the launched
 * activity, feed it pages parsed by TrafficParser, and read its rows. Rows come as a heading with
 * the road alone, followed by its reports written as road, segment and length, joined by " | ".
 */
package de.lanteto.android.traffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.lanteto.android.app.BaseFragmentActivityWeakReference;
import de.lanteto.android.app.activities.base.BaseFragmentActivity;
import de.lanteto.android.data.traffic.TrafficSearchResult;
import de.lanteto.android.net.traffic.TrafficParser;
import de.lanteto.android.run.AppHarness;
import de.lanteto.android.run.AppTestBase;
import de.lanteto.android.traffic.detail.TrafficDetailActivity;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;
import java.util.stream.Collectors;

public class TrafficTest extends AppTestBase {

    private static final String LIST = "search_result_list_list_page_layout_standard_list";

    /** V6: the reports near, grouped by road; the reports on the map; a report's detail. */
    @Test
    public void reportsNearGroupedByRoadWithTheirDetail() {
        app.launch();
        app.answerPermission(true);
        app.location(50.9413, 6.9583);
        app.tap("Auto & Verkehr");
        app.tap("Verkehrslage");
        assertEquals(TrafficSearchResultActivity.class, app.top().getClass());
        // Roads follow their number, not their letter: 1, 3, 4, 9, 59, 555, 565. A report without
        // a length, such as the A 1 one, has no km part.
        assertEquals(List.of("A 1", "A 1 | Kreuz Köln-Nord → Köln-Niehl",
                "A 3", "A 3 | Köln-Mülheim → Leverkusen | 6 km", "A 3 | Köln-Heumar → Köln-Dellbrück | 3 km",
                "A 4", "A 4 | Köln-Lövenich → Kreuz Köln-West | 4 km",
                "B 9", "B 9 | Bonn-Bad Godesberg → Bonn-Zentrum | 1 km",
                "A 59", "A 59 | Bonn-Beuel → Siegburg | 2 km",
                "A 555", "A 555 | Köln-Godorf → Wesseling | 2 km",
                "A 565", "A 565 | Bonn-Poppelsdorf → Bonn-Endenich | 5 km"), app.rows(LIST));

        app.tap("Karte");
        // Splitting on the marker prefix yields one piece more than there are markers, so 8 means
        // one marker for each of the 8 reports listed above.
        assertEquals(8, app.screen().split("marker \"").length - 1);
        app.tap("search_result_map_fragment_floating_map_button");

        app.tap("Köln-Heumar → Köln-Dellbrück");
        assertEquals(TrafficDetailActivity.class, app.top().getClass());
        // Empty rows are dropped. The detail lists road and length, the segment, the description
        // and the trend.
        assertEquals(List.of("A 3 | 3 km", "Köln-Heumar → Köln-Dellbrück",
                "Stockender Verkehr nach Unfall, Gefahr durch Trümmerteile.", "Tendenz: Stau wird kürzer"),
                app.rows("detail_list_fragment_list").stream().filter(r -> !r.isEmpty()).collect(Collectors.toList()));
        assertTrue(app.screen().contains("\"Unsere Empfehlung\""));
    }

    /**
     * Reports follow the number of their road, a road written in other case joins the group before
     * it, and reports without a road come last under one heading; a later page is sorted in.
     */
    @Test
    public void reportsGroupUnderTheirRoadInTheOrderOfItsNumber() throws Exception {
        TrafficSearchResultListAdapter adapter = adapter();
        // Worked example: the first page holds A 40, a report without a road, and A 3. The second
        // page holds a 3 and B 9. The sorted result runs 3, 9, 40. "a 3" joins the A 3 group
        // behind Köln without a heading of its own. The road-less "Innenstadt" comes last under
        // "Verkehrsmeldungen".
        adapter.addResults(page("{\"id\":\"1\",\"street\":\"A 40\",\"segmentName\":\"Essen\",\"trend\":\"unchanged\",\"length\":2},"
                + "{\"id\":\"2\",\"segmentName\":\"Innenstadt\",\"trend\":\"unchanged\"},"
                + "{\"id\":\"3\",\"street\":\"A 3\",\"segmentName\":\"Köln\",\"trend\":\"increasing\",\"length\":5}"));
        adapter.addResults(page("{\"id\":\"4\",\"street\":\"a 3\",\"segmentName\":\"Bonn\",\"trend\":\"decreasing\",\"length\":1},"
                + "{\"id\":\"5\",\"street\":\"B 9\",\"segmentName\":\"Godesberg\",\"trend\":\"unchanged\"}"));
        assertEquals(List.of("A 3", "A 3 | Köln | 5 km", "a 3 | Bonn | 1 km", "B 9", "B 9 | Godesberg", "A 40", "A 40 | Essen | 2 km",
                "Verkehrsmeldungen", "Innenstadt"), AppHarness.rows(adapter, null));
    }

    /** Roads that share a number keep one group each, in whatever order their reports come. */
    @Test
    public void roadsSharingANumberKeepOneGroupEach() throws Exception {
        TrafficSearchResultListAdapter adapter = adapter();
        adapter.addResults(page("{\"id\":\"1\",\"street\":\"A 1\",\"segmentName\":\"Köln\",\"trend\":\"unchanged\"},"
                + "{\"id\":\"2\",\"street\":\"B 1\",\"segmentName\":\"Bonn\",\"trend\":\"unchanged\"},"
                + "{\"id\":\"3\",\"street\":\"A 1\",\"segmentName\":\"Leverkusen\",\"trend\":\"unchanged\"}"));
        // A 1 and B 1 both have number 1 but get separate groups, A first. The second A 1 report
        // joins the first even though B 1 arrived between them.
        assertEquals(List.of("A 1", "A 1 | Köln", "A 1 | Leverkusen", "B 1", "B 1 | Bonn"), AppHarness.rows(adapter, null));
    }

    /** A result list adapter of the traffic screen, on the launched app. */
    private TrafficSearchResultListAdapter adapter() {
        BaseFragmentActivity activity = (BaseFragmentActivity) app.launch();
        return new TrafficSearchResultListAdapter(new BaseFragmentActivityWeakReference(activity), null, -1);
    }

    /** One page of the service's traffic answer with the given reports. */
    private static TrafficSearchResult page(String reports) throws Exception {
        // Wraps the reports in the shape of the service's answer, with empty statistics. Callers
        // pass the report objects separated by commas. Malformed text throws JSONException.
        return new TrafficParser().parseResult(new JSONObject("{\"statistics\":{},\"traffic\":[" + reports + "]}"));
    }
}
