/*
 * Drives MainActivity under Robolectric to check back-stack navigation, the fallback to a parent
 * given by FragmentOptions, the drawer behind the home button, and the records kept by managed
 * fragments. Every helper reads the field a, so each test calls launch() first and only then uses
 * cur(), title(), home() or open(). The main looper only runs when told to, so each navigation
 * step is followed by idle() or settle() before anything is asserted.
 */
package com.lorlazo.app;

import static android.support.v4.view.GravityCompat.START;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.lorlazo.app1086.R;
import com.zenrirex.app.FragmentOptions;
import com.zenrirex.app.Navigation;
import com.zenrirex.app.managed.CustomManagedFragment;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

public class NavigationTest extends AppTestBase {
    /**
     * Two empty subclasses give distinct classes, so popBackTo can target one type while both
     * still count as managed fragments.
     */
    public static class A extends CustomManagedFragment {}
    public static class B extends CustomManagedFragment {}

    /**
     * Set by launch() in each test; the helpers dereference it, so calling them before launch()
     * throws a NullPointerException.
     */
    MainActivity a;

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    Fragment cur() {
        return a.getCurrentFragment();
    }

    String title() {
        return a.getSupportActionBar().getTitle().toString();
    }

    boolean home() {
        // Sends the toolbar's home item and reports whether the drawer ends up open. True means
        // home opened it; false means home closed it or acted as up.
        a.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        return open();
    }

    boolean open() {
        DrawerLayout d = (DrawerLayout) a.findViewById(R.id.drawerLayout);
        // Advancing the looper clock two seconds runs the drawer animation's posted callbacks.
        // computeScroll then lets the drawer finish its scroll, so isDrawerOpen reads the settled
        // state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        d.computeScroll();
        idle();
        return d.isDrawerOpen(START);
    }

    // Back stack, kept view with its fields, title following the fragment, finish at the root.
    @Test
    public void backStack() throws Exception {
        a = launch();
        MainFragment m = (MainFragment) cur();
        View date = m.findView(R.id.tvEnglishDate);
        assertEquals("Riverside Shul", title());
        a.handleLink("contact");
        idle();
        assertTrue(cur() instanceof ContactUsFragment);
        assertEquals("Contact Us", title());
        a.onBackPressed();
        settle(300);
        assertSame(m, cur());
        // It is the very same view object, and it is still attached, so returning from the back
        // stack reused MainFragment's view rather than inflating a new one.
        assertSame(date, m.findView(R.id.tvEnglishDate));
        assertTrue(date.isAttachedToWindow());
        assertEquals("Riverside Shul", title());
        a.onBackPressed();
        // A second back at the root, with nothing left in history, finishes the activity.
        assertTrue(a.isFinishing());
    }

    // Without history, back shows the parent given by FragmentOptions (a new instance).
    @Test
    public void parent() throws Exception {
        a = launch();
        DonateFragment d = new DonateFragment();
        // The first replace gives d its parent option. Popping that entry and showing d again with
        // setAddToHistory(false) leaves zero back-stack entries. Back can then reach
        // ContactUsFragment only through the option.
        a.replaceFragment(R.id.container_center, d, new FragmentOptions().withParent(ContactUsFragment.class.getName(), null));
        idle();
        a.getSupportFragmentManager().popBackStackImmediate();
        a.navigate(R.id.container_center, d, new Navigation().setAddToHistory(false));
        idle();
        assertSame(d, cur());
        assertEquals(0, a.getSupportFragmentManager().getBackStackEntryCount());
        a.onBackPressed();
        idle();
        assertTrue(cur() instanceof ContactUsFragment);
        assertFalse(a.isFinishing());
    }

    // Home toggles the drawer at the root, titled by its last page section or the app; back closes it first;
    // with history home is up.
    @Test
    public void drawer() throws Exception {
        a = launch();
        // The first home opens the drawer and the title becomes "Programs". The second home closes
        // it and restores the app title. The third home reopens it for the back test.
        assertTrue(home());
        assertEquals("Programs", title());
        assertFalse(home());
        assertEquals("Riverside Shul", title());
        assertTrue(home());
        a.onBackPressed();
        assertFalse(open());
        assertFalse(a.isFinishing());
        a.handleLink("donate");
        idle();
        // After opening donate there is history, so home returns false and MainFragment is current
        // again. Home worked as up rather than opening the drawer.
        assertFalse(home());
        assertTrue(cur() instanceof MainFragment);
        serveData("\"pages\": {", "\"pages\": {}, \"p\": {");
        a = launch();
        // The served "pages" object is now empty, so the open drawer has no page section to title
        // it and shows the congregation name.
        assertTrue(home());
        assertEquals("Riverside Synagogue", title());
    }

    // Managed records: back/up dispatched to the fragment's record, popBackTo, goBack(state).
    @Test
    public void managedRecords() throws Exception {
        a = launch();
        A a1 = new A();
        a.replaceFragment(R.id.container_center, a1, null);
        idle();
        B b = new B();
        a1.navigateTo(b, new Navigation());
        idle();
        A a2 = new A();
        b.navigateTo(a2, new Navigation());
        idle();
        assertSame(a2, cur());
        // a2 sits above b, so it intercepts back. a1 is the first managed fragment and has nothing
        // below it to return to.
        assertTrue(a2.interceptsBack());
        assertFalse(a1.interceptsBack());
        // The test expects no match for the shared base class, though every record is a subclass
        // of it. B.class does match, and popping to it leaves b current.
        assertFalse(a2.popBackTo(CustomManagedFragment.class));
        assertTrue(a2.popBackTo(B.class));
        idle();
        assertSame(b, cur());
        a.onBackPressed();
        idle();
        assertSame(a1, cur());
        a1.navigateTo(new B(), new Navigation());
        idle();
        a.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        idle();
        assertSame(a1, cur());
        a1.navigateTo(b = new B(), new Navigation());
        idle();
        Bundle s = new Bundle();
        s.putString("k", "v");
        // goBack(s) returns to a1 and stores s as b's record state. After all these pushes and
        // pops exactly one back-stack entry remains.
        b.goBack(s);
        idle();
        assertSame(a1, cur());
        assertEquals("v", b.getRecordState().getString("k"));
        assertEquals(1, a.getSupportFragmentManager().getBackStackEntryCount());
    }
}
