package de.lanteto.android.cdn;

import de.lanteto.android.run.AppTestBase;

import org.junit.Test;

public class ImagesTest extends AppTestBase {

    void c(String cmd) {
        long t = System.currentTimeMillis();
        try { app.command(cmd); } catch (RuntimeException e) { System.out.println("THREW " + e); e.printStackTrace(System.out); }
        System.out.println("CMD " + cmd + " took " + (System.currentTimeMillis() - t));
        System.out.println(app.screen());
    }

    @Test
    public void scratch() throws Exception {
        app.launch();
        c("allow");
        c("tap Nein, danke");
        c("back");
        c("tap Abbrechen");
        c("location 50.9413 6.9583");
        c("widget");
        c("tap homescreen_widget_root");
        c("type homescreen_widget_activity_trade_input Zahnarzt");
        c("enter homescreen_widget_activity_trade_input");
        app.screenshot(new java.io.File("target/y4-list.png"));
        c("tap Zahnarztpraxis Dr. Jonas Sommer");
        app.screenshot(new java.io.File("target/y4-detail.png"));
        android.widget.ListView list = (android.widget.ListView) app.find("detail_list_fragment_list");
        for (int i = 0; i < list.getCount() && app.find("detailViewGalleryHorizontalScrollView") == null; i += 3) {
            list.setSelection(i);
            app.settle();
        }
        android.view.View g = app.find("detailViewGalleryHorizontalScrollView");
        System.out.println("GALLERY " + g + " pos " + (g == null ? -1 : list.getPositionForView(g)));
        if (g != null) { list.setSelection(list.getPositionForView(g)); app.settle(); }
        c("screen");
        for (android.support.v4.app.Fragment f : ((android.support.v4.app.FragmentActivity) app.top()).getSupportFragmentManager().getFragments()) System.out.println("FRAG " + f + " view=" + f.getView() + " " + (f.getView()==null?"":f.getView().getWidth()+"x"+f.getView().getHeight()+" shown="+f.getView().isShown()));
        android.view.ViewGroup cc = (android.view.ViewGroup) app.top().findViewById(de.lanteto.android.R.id.detailViewGalleryContentContainer);
        System.out.println("CONTAINER " + cc + " children " + (cc == null ? -1 : cc.getChildCount()));
        java.io.File dir0 = new java.io.File(app.app.getCacheDir(), "WebCache");
        System.out.println("CACHE " + java.util.Arrays.toString(dir0.list()));
        c("tap Bild"); System.out.println("CACHE2 " + java.util.Arrays.toString(dir0.list()));
        app.screenshot(new java.io.File("target/y4-gallery.png"));
        java.io.File dir = new java.io.File(app.app.getCacheDir(), "WebCache");
        System.out.println("CACHE " + java.util.Arrays.toString(dir.list()));
    }
}
