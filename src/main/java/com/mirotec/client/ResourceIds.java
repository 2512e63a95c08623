/*
 * Holds constant integer tables under the nested Styleable class and nothing else; no method runs
 * and no value changes. Each group has an int array named after it and index constants named
 * Group_attribute, each giving a slot in that array, so a lookup reads array[index]. In every
 * group the index constants cover 0 up to the array length minus one with no gaps or repeats. Each
 * array lists its values in ascending order, and no value occurs in more than one array. Constants
 * are declared alphabetically, so the order in the file is not the order of the slots.
 */
package com.mirotec.client;

/**
 * Declared final so it cannot be subclassed; its only member is the Styleable table.
 */
public final class ResourceIds {
    /**
     * Index constants come first and arrays after. An index is a plain int with no link to its
     * array, so editing an array means updating every matching constant by hand.
     */
    public static final class Styleable {
        /**
         * The only slot of the one-element CircularLayout array.
         */
        public static final int CircularLayout_spacing = 0;
        /**
         * Nine constants, 0 to 8, for the nine-element DropDownMenu array; dddividerColor at 1
         * reads the second value and ddunderlineColor at 0 the first.
         */
        public static final int DropDownMenu_dddividerColor = 1;
        public static final int DropDownMenu_ddmaskColor = 5;
        public static final int DropDownMenu_ddmenuBackgroundColor = 4;
        public static final int DropDownMenu_ddmenuSelectedIcon = 7;
        public static final int DropDownMenu_ddmenuTextSize = 6;
        public static final int DropDownMenu_ddmenuUnselectedIcon = 8;
        public static final int DropDownMenu_ddtextSelectedColor = 2;
        public static final int DropDownMenu_ddtextUnselectedColor = 3;
        public static final int DropDownMenu_ddunderlineColor = 0;
        /**
         * GifTextureView has two slots, 0 and 1; GifView, MapTextView, MaskTextView's neighbours
         * and the next single-attribute groups each start at 0.
         */
        public static final int GifTextureView_gifSource = 0;
        public static final int GifTextureView_isOpaque = 1;
        public static final int GifView_freezesAnimation = 0;
        public static final int MapTextView_mapViewMode = 0;
        /**
         * MaskTextView uses slots 0 to 2 of its three-element array.
         */
        public static final int MaskTextView_titleText = 0;
        public static final int MaskTextView_titleTextColor = 1;
        public static final int MaskTextView_titleTextSize = 2;
        /**
         * NetworkImageView and NotifyReceiverItemView each have a single slot, 0.
         */
        public static final int NetworkImageView_cornerType = 0;
        public static final int NotifyReceiverItemView_viewMode = 0;
        /**
         * ProgressWheel has ten slots, 0 to 9; progressIndeterminate at 0 is the first and
         * linearProgress at 9 the last.
         */
        public static final int ProgressWheel_matProg_barColor = 1;
        public static final int ProgressWheel_matProg_barSpinCycleTime = 5;
        public static final int ProgressWheel_matProg_barWidth = 8;
        public static final int ProgressWheel_matProg_circleRadius = 6;
        public static final int ProgressWheel_matProg_fillRadius = 7;
        public static final int ProgressWheel_matProg_linearProgress = 9;
        public static final int ProgressWheel_matProg_progressIndeterminate = 0;
        public static final int ProgressWheel_matProg_rimColor = 2;
        public static final int ProgressWheel_matProg_rimWidth = 3;
        public static final int ProgressWheel_matProg_spinSpeed = 4;
        /**
         * PullToRefresh is the largest group, with 22 slots from 0 to 21. Inserting a value at
         * slot 5 would move the 17 constants now at 5 through 21 up by one each.
         */
        public static final int PullToRefresh_ptrAdapterViewBackground = 16;
        public static final int PullToRefresh_ptrAnimationStyle = 12;
        public static final int PullToRefresh_ptrCustomDrawableHeight = 21;
        public static final int PullToRefresh_ptrCustomDrawableWidth = 20;
        public static final int PullToRefresh_ptrCustomShowRefreshResult = 19;
        public static final int PullToRefresh_ptrDrawable = 6;
        public static final int PullToRefresh_ptrDrawableBottom = 18;
        public static final int PullToRefresh_ptrDrawableEnd = 8;
        public static final int PullToRefresh_ptrDrawableStart = 7;
        public static final int PullToRefresh_ptrDrawableTop = 17;
        public static final int PullToRefresh_ptrHeaderBackground = 1;
        public static final int PullToRefresh_ptrHeaderSubTextColor = 3;
        public static final int PullToRefresh_ptrHeaderTextAppearance = 10;
        public static final int PullToRefresh_ptrHeaderTextColor = 2;
        public static final int PullToRefresh_ptrListViewExtrasEnabled = 14;
        public static final int PullToRefresh_ptrMode = 4;
        public static final int PullToRefresh_ptrOverScroll = 9;
        public static final int PullToRefresh_ptrRefreshableViewBackground = 0;
        public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;
        public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 13;
        public static final int PullToRefresh_ptrShowIndicator = 5;
        public static final int PullToRefresh_ptrSubHeaderTextAppearance = 11;
        /**
         * RollViewPager has nine slots, 0 to 8; hint_mode at 0 is first and hint_alpha at 8 last.
         */
        public static final int RollViewPager_rollviewpager_hint_alpha = 8;
        public static final int RollViewPager_rollviewpager_hint_color = 7;
        public static final int RollViewPager_rollviewpager_hint_gravity = 1;
        public static final int RollViewPager_rollviewpager_hint_mode = 0;
        public static final int RollViewPager_rollviewpager_hint_paddingBottom = 5;
        public static final int RollViewPager_rollviewpager_hint_paddingLeft = 3;
        public static final int RollViewPager_rollviewpager_hint_paddingRight = 2;
        public static final int RollViewPager_rollviewpager_hint_paddingTop = 4;
        public static final int RollViewPager_rollviewpager_play_delay = 6;
        /**
         * RoundedImageView has thirteen slots, 0 to 12. android_scaleType takes slot 0, which
         * holds the smallest value in its array as ascending order requires, and tile_mode_y takes
         * slot 12.
         */
        public static final int RoundedImageView_android_scaleType = 0;
        public static final int RoundedImageView_riv_border_color = 7;
        public static final int RoundedImageView_riv_border_width = 6;
        public static final int RoundedImageView_riv_corner_radius = 1;
        public static final int RoundedImageView_riv_corner_radius_bottom_left = 4;
        public static final int RoundedImageView_riv_corner_radius_bottom_right = 5;
        public static final int RoundedImageView_riv_corner_radius_top_left = 2;
        public static final int RoundedImageView_riv_corner_radius_top_right = 3;
        public static final int RoundedImageView_riv_mutate_background = 8;
        public static final int RoundedImageView_riv_oval = 9;
        public static final int RoundedImageView_riv_tile_mode = 10;
        public static final int RoundedImageView_riv_tile_mode_x = 11;
        public static final int RoundedImageView_riv_tile_mode_y = 12;
        /**
         * ShieldOutsideView has nine slots, 0 to 8; the attribute names are used as they stand.
         */
        public static final int ShieldOutsideView_backgroudn_image = 8;
        public static final int ShieldOutsideView_circle_buttom = 2;
        public static final int ShieldOutsideView_circle_left = 0;
        public static final int ShieldOutsideView_circle_right = 1;
        public static final int ShieldOutsideView_circle_top = 3;
        public static final int ShieldOutsideView_rect_buttom = 6;
        public static final int ShieldOutsideView_rect_left = 4;
        public static final int ShieldOutsideView_rect_right = 5;
        public static final int ShieldOutsideView_rect_top = 7;
        /**
         * SpiderWebScoreView has nine slots, 0 to 8; angleCount at 0 and disableScoreStroke at 8
         * bound the range.
         */
        public static final int SpiderWebScoreView_angleCount = 0;
        public static final int SpiderWebScoreView_disableScoreStroke = 8;
        public static final int SpiderWebScoreView_hierarchyCount = 1;
        public static final int SpiderWebScoreView_lineColor = 3;
        public static final int SpiderWebScoreView_lineWidth = 4;
        public static final int SpiderWebScoreView_maxScore = 2;
        public static final int SpiderWebScoreView_scoreColor = 5;
        public static final int SpiderWebScoreView_scoreStrokeColor = 6;
        public static final int SpiderWebScoreView_scoreStrokeWidth = 7;
        /**
         * SwipeLayout has two slots, 0 and 1.
         */
        public static final int SwipeLayout_drag_edge = 0;
        public static final int SwipeLayout_show_mode = 1;
        /**
         * SwipeListView has twelve slots, 0 to 11; swipeOpenOnLongPress at 0 is first and
         * swipeDrawableUnchecked at 11 last.
         */
        public static final int SwipeListView_swipeActionLeft = 8;
        public static final int SwipeListView_swipeActionRight = 9;
        public static final int SwipeListView_swipeAnimationTime = 1;
        public static final int SwipeListView_swipeBackView = 6;
        public static final int SwipeListView_swipeCloseAllItemsWhenMoveList = 4;
        public static final int SwipeListView_swipeDrawableChecked = 10;
        public static final int SwipeListView_swipeDrawableUnchecked = 11;
        public static final int SwipeListView_swipeFrontView = 5;
        public static final int SwipeListView_swipeMode = 7;
        public static final int SwipeListView_swipeOffsetLeft = 2;
        public static final int SwipeListView_swipeOffsetRight = 3;
        public static final int SwipeListView_swipeOpenOnLongPress = 0;
        /**
         * TagGroup has nineteen slots, 0 to 18; isAppendMode at 0 is first and verticalPadding at
         * 18 last.
         */
        public static final int TagGroup_atg_backgroundColor = 4;
        public static final int TagGroup_atg_borderColor = 2;
        public static final int TagGroup_atg_borderStrokeWidth = 13;
        public static final int TagGroup_atg_checkedBackgroundColor = 11;
        public static final int TagGroup_atg_checkedBorderColor = 8;
        public static final int TagGroup_atg_checkedMarkerColor = 10;
        public static final int TagGroup_atg_checkedTextColor = 9;
        public static final int TagGroup_atg_dashBorderColor = 5;
        public static final int TagGroup_atg_horizontalPadding = 17;
        public static final int TagGroup_atg_horizontalSpacing = 15;
        public static final int TagGroup_atg_inputHint = 1;
        public static final int TagGroup_atg_inputHintColor = 6;
        public static final int TagGroup_atg_inputTextColor = 7;
        public static final int TagGroup_atg_isAppendMode = 0;
        public static final int TagGroup_atg_pressedBackgroundColor = 12;
        public static final int TagGroup_atg_textColor = 3;
        public static final int TagGroup_atg_textSize = 14;
        public static final int TagGroup_atg_verticalPadding = 18;
        public static final int TagGroup_atg_verticalSpacing = 16;
        /**
         * Themes and WaterfallView are small groups of one and two slots.
         */
        public static final int Themes_tagGroupStyle = 0;
        public static final int WaterfallView_column = 0;
        public static final int WaterfallView_itemMargin = 1;
        /**
         * isCrop takes slot 0 and cropSize slot 1, the reverse of their declaration order.
         */
        public static final int ZoomImageLayout_cropSize = 1;
        public static final int ZoomImageLayout_isCrop = 0;
        /**
         * The day group has a single slot.
         */
        public static final int day_state_current = 0;
        /**
         * innerrect has ten slots, 0 to 9; inner_width at 0 is first and inner_scan_iscircle at 9
         * last.
         */
        public static final int innerrect_inner_corner_color = 3;
        public static final int innerrect_inner_corner_length = 5;
        public static final int innerrect_inner_corner_width = 6;
        public static final int innerrect_inner_height = 1;
        public static final int innerrect_inner_margintop = 2;
        public static final int innerrect_inner_scan_iscircle = 9;
        public static final int innerrect_inner_scan_line_color = 4;
        public static final int innerrect_inner_scan_line_width = 7;
        public static final int innerrect_inner_scan_speed = 8;
        public static final int innerrect_inner_width = 0;
        /**
         * From here each array's length equals its group's count of index constants; for example
         * CircularLayout holds one value for its one constant.
         */
        public static final int[] CircularLayout = new int[]{2130771974};
        /**
         * Nine values, ascending, matching DropDownMenu slots 0 to 8.
         */
        public static final int[] DropDownMenu = new int[]{2130771975, 2130771976, 2130771977, 2130771978, 2130771979, 2130771980, 2130771981, 2130771982, 2130771983};
        public static final int[] GifTextureView = new int[]{2130771984, 2130771985};
        public static final int[] GifView = new int[]{2130771986};
        public static final int[] MapTextView = new int[]{2130771987};
        public static final int[] MaskTextView = new int[]{2130771971, 2130771972, 2130771973};
        public static final int[] NetworkImageView = new int[]{2130771988};
        public static final int[] NotifyReceiverItemView = new int[]{2130771989};
        /**
         * Ten consecutive ascending values for ProgressWheel slots 0 to 9.
         */
        public static final int[] ProgressWheel = new int[]{2130771990, 2130771991, 2130771992, 2130771993, 2130771994, 2130771995, 2130771996, 2130771997, 2130771998, 2130771999};
        /**
         * Twenty-two consecutive ascending values, one for each PullToRefresh slot.
         */
        public static final int[] PullToRefresh = new int[]{2130772000, 2130772001, 2130772002, 2130772003, 2130772004, 2130772005, 2130772006, 2130772007, 2130772008, 2130772009, 2130772010, 2130772011, 2130772012, 2130772013, 2130772014, 2130772015, 2130772016, 2130772017, 2130772018, 2130772019, 2130772020, 2130772021};
        public static final int[] RollViewPager = new int[]{2130772022, 2130772023, 2130772024, 2130772025, 2130772026, 2130772027, 2130772028, 2130772029, 2130772030};
        /**
         * The first value is far below the others, so ascending order puts it at slot 0, where
         * RoundedImageView_android_scaleType points.
         */
        public static final int[] RoundedImageView = new int[]{16843037, 2130772031, 2130772032, 2130772033, 2130772034, 2130772035, 2130772036, 2130772037, 2130772038, 2130772039, 2130772040, 2130772041, 2130772042};
        public static final int[] ShieldOutsideView = new int[]{2130772043, 2130772044, 2130772045, 2130772046, 2130772047, 2130772048, 2130772049, 2130772050, 2130772051};
        public static final int[] SpiderWebScoreView = new int[]{2130772052, 2130772053, 2130772054, 2130772055, 2130772056, 2130772057, 2130772058, 2130772059, 2130772060};
        /**
         * SwipeLayout holds the lowest values in the table even though it is declared late; values
         * across arrays follow no alphabetical order.
         */
        public static final int[] SwipeLayout = new int[]{2130771968, 2130771969};
        public static final int[] SwipeListView = new int[]{2130772061, 2130772062, 2130772063, 2130772064, 2130772065, 2130772066, 2130772067, 2130772068, 2130772069, 2130772070, 2130772071, 2130772072};
        /**
         * Nineteen consecutive ascending values for TagGroup slots 0 to 18.
         */
        public static final int[] TagGroup = new int[]{2130772073, 2130772074, 2130772075, 2130772076, 2130772077, 2130772078, 2130772079, 2130772080, 2130772081, 2130772082, 2130772083, 2130772084, 2130772085, 2130772086, 2130772087, 2130772088, 2130772089, 2130772090, 2130772091};
        public static final int[] Themes = new int[]{2130772092};
        public static final int[] WaterfallView = new int[]{2130772093, 2130772094};
        public static final int[] ZoomImageLayout = new int[]{2130772095, 2130772096};
        public static final int[] day = new int[]{2130772097};
        /**
         * The last array, with ten values for innerrect slots 0 to 9.
         */
        public static final int[] innerrect = new int[]{2130772098, 2130772099, 2130772100, 2130772101, 2130772102, 2130772103, 2130772104, 2130772105, 2130772106, 2130772107};

    }

}
