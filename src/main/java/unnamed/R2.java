/*
 * Styleable attribute tables: each int[] lists attribute resource ids for one view or theme, and
 * each int constant is the position of one attribute in the like-named array. The constants are
 * declared in alphabetical order, not index order, so they match slots by value, not by place in
 * the list.
 */
package unnamed;

public final class R2 {
    /**
     * Names pair as ArrayName_attribute; Ripple_rippleColor2 is 0, for example, so it refers to
     * the first id in Ripple.
     */
    public static final class Styleable {
        /**
         * Index 4, the last slot of the five-entry AnimateTickView array, though it is declared
         * first here.
         */
        public static final int AnimateTickView_animDuration = 4;
        public static final int AnimateTickView_checkedColor = 1;
        public static final int AnimateTickView_lineColor = 2;
        public static final int AnimateTickView_lineWidth = 3;
        public static final int AnimateTickView_unCheckColor = 0;
        public static final int CustomTheme_gifMoviewViewStyle = 0;
        public static final int GifMoviewView_gif = 0;
        public static final int GifMoviewView_paused = 1;
        public static final int ImageEditText_icon = 2;
        public static final int ImageEditText_maxHeight = 1;
        public static final int ImageEditText_maxWidth = 0;
        public static final int MarketRecyclerView_orientation = 0;
        /**
         * Picks the first RecyclerView entry, the one id there outside the consecutive run the
         * other entries follow.
         */
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_layoutManager = 1;
        public static final int RecyclerView_reverseLayout = 3;
        public static final int RecyclerView_spanCount = 2;
        public static final int RecyclerView_stackFromEnd = 4;
        /**
         * Ripple indices run 0 through 11 and each is used once, matching the twelve entries of
         * the Ripple array.
         */
        public static final int Ripple_rippleAlpha = 3;
        public static final int Ripple_rippleBackground = 7;
        public static final int Ripple_rippleColor2 = 0;
        public static final int Ripple_rippleDelayClick = 8;
        public static final int Ripple_rippleDimension = 1;
        public static final int Ripple_rippleDuration = 4;
        public static final int Ripple_rippleFadeDuration = 5;
        public static final int Ripple_rippleHover = 6;
        public static final int Ripple_rippleInAdapter = 10;
        public static final int Ripple_rippleOverlay = 2;
        public static final int Ripple_ripplePersistent = 9;
        public static final int Ripple_rippleRoundedCorners = 11;
        public static final int RiseBackground_rise_height = 5;
        public static final int RiseBackground_rise_width = 4;
        public static final int RiseBackground_text_color = 0;
        public static final int RiseBackground_text_duration = 3;
        public static final int RiseBackground_text_margin = 2;
        public static final int RiseBackground_text_size = 1;
        public static final int TailLinearLayout_tail_view_index = 0;
        public static final int TailTextView_tail_background = 3;
        public static final int TailTextView_tail_text = 0;
        public static final int TailTextView_tail_textColor = 1;
        public static final int TailTextView_tail_textSize = 2;
        /**
         * Final arrays, assigned once in the static block below when the class is first
         * initialized.
         */
        public static final int[] AnimateTickView;
        public static final int[] CustomTheme;
        public static final int[] GifMoviewView;
        public static final int[] ImageEditText;
        public static final int[] MarketRecyclerView;
        public static final int[] RecyclerView;
        public static final int[] Ripple;
        public static final int[] RiseBackground;
        public static final int[] TailLinearLayout;
        public static final int[] TailTextView;

        static {
            // Each array's length equals the number of its index constants: five entries here for
            // AnimateTickView indices 0–4, one for CustomTheme, two for GifMoviewView.
            AnimateTickView = new int[] { 2130771968, 2130771969, 2130771970, 2130771971, 2130771972 };
            CustomTheme = new int[] { 2130771973 };
            GifMoviewView = new int[] { 2130771974, 2130771975 };
            ImageEditText = new int[] { 2130771976, 2130771977, 2130771978 };
            MarketRecyclerView = new int[] { 2130771979 };
            // Adding an attribute means placing its id at the slot its index constant names;
            // within each array the ids appear in ascending order.
            RecyclerView = new int[] { 16842948, 2130771980, 2130771981, 2130771982, 2130771983 };
            Ripple = new int[] { 2130771984, 2130771985, 2130771986, 2130771987, 2130771988, 2130771989, 2130771990, 2130771991, 2130771992, 2130771993, 2130771994, 2130771995 };
            RiseBackground = new int[] { 2130771996, 2130771997, 2130771998, 2130771999, 2130772000, 2130772001 };
            TailLinearLayout = new int[] { 2130772002 };
            TailTextView = new int[] { 2130772003, 2130772004, 2130772005, 2130772006 };
        }
    }

}
