/*
 * Shows a horizontally scrolling row of text tabs and slides the chosen tab toward the screen's
 * middle. setTabTitles must run before any tabs exist; refreshViews then builds one TabButton per
 * title inside a single LinearLayout. A tap or setSelectedIndex restyles the tabs, calls the
 * TabListener only when animateScroll is true, and starts a CountDownTimer that steps the scroll.
 * In RTL mode the timer never scrolls; onLayout jumps to the right end instead.
 */
package evnelia.com.evnelia.object;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ordertiger.R;

import java.util.List;

public class ScrollableTabView extends HorizontalScrollView {

    /**
     * Sole child of this scroll view; buttons are added in title order, so child index equals tab
     * index.
     */
    private LinearLayout container;
    private TabListener mTabListener;
    private List<String> tabTitles;
    private int tabCount;
    private int selectedIndex = 0;
    private boolean isRTL = false;
    /**
     * Kept so a newer selection can cancel the scroll still running.
     */
    private CountDownTimer scrollTimer;

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Every layout pass in RTL mode jumps to the right edge of the content.
        if (isRTL) {
            fullScroll(View.FOCUS_RIGHT);
        }
    }

    public ScrollableTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScrollableTabView(Context context) {
        this(context, null);
    }

    @SuppressLint("NewApi")
    private void init() {
        // Builds the fixed frame: no scrollbar, 10 dp side padding, a faint translucent black
        // background, and a horizontal container 40 dp high for the tabs.
        setHorizontalScrollBarEnabled(false);
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        int padding = dpAsPixels(10);
        setBackgroundColor(0x10000000);
        setPadding(padding, 0, padding, 0);
        container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                dpAsPixels(40)));
        container.setGravity(Gravity.CENTER_VERTICAL);
        addView(container);
    }

    private void refreshViews() {
        // Clearing first keeps repeated setTabTitles calls from stacking old tabs.
        container.removeAllViews();
        tabCount = tabTitles.size();
        for (int i = 0; i < tabCount; i++) {
            // Copied into a final local so each click handler keeps its own index.
            final int tabIndex = i;
            TabButton tab = new TabButton(getContext(), tabTitles.get(i));
            // selectedIndex survives a rebuild, so the prior selection stays highlighted if the
            // new list reaches it.
            tab.setSelected(i == selectedIndex);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    setSelectedIndex(tabIndex, true);
                }
            });
            container.addView(tab);
        }
    }

    public void setTabListener(TabListener tabListener) {
        mTabListener = tabListener;
    }

    /**
     * animateScroll gates only the listener callback; the scroll animation starts either way.
     */
    public void setSelectedIndex(int index, boolean animateScroll) {
        selectedIndex = index;
        for (int i = 0; i < tabCount; i++) {
            TabButton tabBtn = (TabButton) container.getChildAt(i);
            tabBtn.setSelected(selectedIndex == i);
        }
        if (animateScroll && mTabListener != null) {
            mTabListener.onClick(index);
        }
        TabButton tabBtn;
        try {
            tabBtn = (TabButton) container.getChildAt(index);
        } catch (Exception ex) {
            return;
        }
        // no tab at this index, nothing to scroll to
        if (tabBtn == null) {
            return;
        }
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        // Centers the tab on screen: with a 1080 px screen, a tab at left 600 and 200 px wide
        // gives 600 - (540 - 100) = 160.
        int scrollPos = tabBtn.getLeft() - (screenWidth / 2 - tabBtn.getWidth() / 2);
        int dx = scrollPos - getScrollX();
        final int finalScrollPos = scrollPos;
        final int finalDx = dx;
        // The timer's length in ms equals the pixel distance, so each tick moves the scroll to
        // finalScrollPos minus the ms left, about 20 px per 20 ms tick. A newer tap cancels the
        // scroll still running.
        if (scrollTimer != null) {
            scrollTimer.cancel();
        }
        scrollTimer = new CountDownTimer(Math.abs(dx), 20) {
            @Override
            public void onTick(long millisUntilFinished) {
                // With dx 160 and 120 ms left, x = 160 - 120 = 40; for a negative dx the remaining
                // ms are added, so x closes in from above.
                int x = (int) (finalDx > 0 ? finalScrollPos - millisUntilFinished
                        : finalScrollPos + millisUntilFinished);
                // RTL mode still changes the selection but leaves the scroll where onLayout put
                // it.
                if (!isRTL) {
                    scrollTo(x, 0);
                }
            }
            @Override
            public void onFinish() {
                if (!isRTL) {
                    // Lands exactly on the target, since ticks need not line up with the end.
                    scrollTo(finalScrollPos, 0);
                }
            }
        }.start();
    }

    public void setTabTitles(List<String> titles, boolean isRTL) {
        // The list is held by reference, and refreshViews reads its size right away.
        tabTitles = titles;
        this.isRTL = isRTL;
        refreshViews();
    }

    protected int dpAsPixels(float dp) {
        // Rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5, truncated to 28.
        return (int) (dp * getResources().getDisplayMetrics().density + .5f);
    }

    public int getTabCount() {
        return tabCount;
    }

    public void setTabCount(int tabCount) {
        this.tabCount = tabCount;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public List<String> getTabTitles() {
        return tabTitles;
    }

    /**
     * One tab: a vertical LinearLayout wrapping a centered title, with selection shown only
     * through the title's colors and background.
     */
    private class TabButton extends LinearLayout {

        private String title = "";
        private View indicator;
        private TextView tvTabTitle;

        public TabButton(Context context, String title) {
            super(context);
            this.title = title;
            init();
        }

        @SuppressLint("NewApi")
        private void init() {
            Context context = getContext();
            setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            setOrientation(LinearLayout.VERTICAL);
            tvTabTitle = new TextView(context);
            tvTabTitle.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            tvTabTitle.setText(title);
            tvTabTitle.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

            tvTabTitle.setTextColor(0xdd000000);
            tvTabTitle.setTextScaleX(1.1f);
            tvTabTitle.setTextSize(15);

            tvTabTitle.setPadding(dpAsPixels(15), dpAsPixels(3), dpAsPixels(15), dpAsPixels(4));
            addView(tvTabTitle);
            setSelected(false);

            setBackgroundResource(R.drawable.selector_transparent_button);
        }

        /**
         * Selected tabs get white text on border_tab_menu, others button_background text on
         * transparent; only the title view changes.
         */
        public void setSelected(boolean selected) {
            if (selected) {
                tvTabTitle.setTextColor(getContext().getResources().getColor(R.color.white));
                tvTabTitle.setBackgroundResource(R.drawable.border_tab_menu);
            } else {
                tvTabTitle.setTextColor(getContext().getResources().getColor(R.color.button_background));
                tvTabTitle.setBackgroundResource(R.color.transparent);

            }
        }
    }

    /**
     * Receives the chosen index only when setSelectedIndex runs with animateScroll true, as taps
     * do.
     */
    public interface TabListener {
        void onClick(int index);
    }

}
