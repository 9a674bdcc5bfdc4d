/*
 * Holds fixed int constants in the nested Id class, each named after a view, layout role, text
 * style or tag key. Nothing here runs: code elsewhere reads the fields only as values to compare
 * against or pass on. Because every field is static final with a literal value, the compiler
 * copies each value into the code that reads it.
 */
package resources;

public final class ResourceIds {
    /**
     * Groups the identifiers under one name, so callers write ResourceIds.Id.title. The values
     * rise in the same order as the names, and no two fields share a value, so a value matches at
     * most one name.
     */
    public static final class Id {
        public static final int action_container = 2131296288;
        public static final int action_divider = 2131296290;
        public static final int action_image = 2131296291;
        public static final int action_text = 2131296298;
        public static final int actions = 2131296299;
        public static final int async = 2131296320;
        public static final int blocking = 2131296326;
        public static final int chronometer = 2131296346;
        public static final int forever = 2131296404;
        public static final int ghost_view = 2131296406;
        public static final int icon = 2131296417;
        public static final int icon_group = 2131296418;
        public static final int info = 2131296451;
        public static final int italic = 2131296456;
        public static final int line1 = 2131296479;
        public static final int line3 = 2131296480;
        public static final int normal = 2131296522;
        public static final int notification_background = 2131296523;
        public static final int notification_main_column = 2131296524;
        public static final int notification_main_column_container = 2131296525;
        public static final int parent_matrix = 2131296547;
        public static final int right_icon = 2131296571;
        public static final int right_side = 2131296572;
        public static final int save_image_matrix = 2131296587;
        public static final int save_non_transition_alpha = 2131296588;
        public static final int save_scale_type = 2131296589;
        /**
         * The tag_ and transition_ fields use the same int form as the view ids above them and
         * live in the same table, so none of them can clash with a view id.
         */
        public static final int tag_transition_group = 2131296639;
        public static final int tag_unhandled_key_event_manager = 2131296640;
        public static final int tag_unhandled_key_listeners = 2131296641;
        public static final int text = 2131296643;
        public static final int text2 = 2131296644;
        public static final int time = 2131296653;
        public static final int title = 2131296654;
        public static final int transition_current_scene = 2131296665;
        public static final int transition_layout_save = 2131296666;
        public static final int transition_position = 2131296667;
        public static final int transition_scene_layoutid_cache = 2131296668;
        public static final int transition_transform = 2131296669;
    }
}
