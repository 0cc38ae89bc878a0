package com.rennevo.aos.stderp.uk.v80;

public final class R {
    private R() {}

    public static final class anim {
        private anim() {}

        public static int abc_fade_out = 0x7f010001;
        public static int abc_grow_fade_in_from_bottom = 0x7f010002;
        public static int slide_in_left = 0x7f01002c;
        public static int slide_in_right = 0x7f01002d;
        public static int slide_out_left = 0x7f01002e;
        public static int slide_out_right = 0x7f01002f;
    }

    public static final class color {
        private color() {}

        public static int active_control_color = 0x7f05001b;
        public static int brand_color_dark = 0x7f050022;
        public static int button_text_color = 0x7f05002b;
        public static int custom_actionbar_fg_color = 0x7f05003d;
        public static int grid_title_text_color = 0x7f05006c;
        public static int iconbutton_text_color = 0x7f05006f;
        public static int inactive_control_color = 0x7f050070;
        public static int list_item_default_color = 0x7f050071;
        public static int list_item_pressed_color = 0x7f050072;
        public static int list_text_color = 0x7f050073;
        public static int listeditfield_border = 0x7f050074;
        public static int listeditfield_label = 0x7f050075;
        public static int listheader_bg_color = 0x7f050076;
        public static int listheader_text_color = 0x7f050077;
        public static int menu_bg_color = 0x7f0502cf;
        public static int menu_divider_color = 0x7f0502d0;
        public static int menu_text_color = 0x7f0502d1;
        public static int pos_window_datalistheader_text_color = 0x7f05030c;
        public static int pos_window_separator_color = 0x7f05030d;
        public static int pos_window_top_color = 0x7f05030e;
        public static int red = 0x7f050317;
        public static int statusbar_bg_color = 0x7f05031e;
        public static int title_text_color = 0x7f050325;
        public static int toolbar_bg_color = 0x7f050326;
        public static int toolbar_separator_color = 0x7f050327;
        public static int toolbarbutton_text_color = 0x7f050328;
        public static int window_bg_color = 0x7f05032b;
    }

    public static final class dimen {
        private dimen() {}

        public static int grid_icon_scale = 0x7f060093;
        public static int grid_item_icon_height = 0x7f060094;
        public static int grid_item_indent = 0x7f060095;
        public static int grid_item_padding = 0x7f060096;
        public static int grid_item_text_size = 0x7f060097;
        public static int grid_item_text_vertical_offset = 0x7f060098;
        public static int grid_item_topmargin = 0x7f060099;
        public static int grid_item_width = 0x7f06009a;
        public static int grid_title_height = 0x7f06009b;
        public static int grid_title_indent = 0x7f06009c;
        public static int grid_title_text_size = 0x7f06009d;
        public static int grid_title_topmargin = 0x7f06009e;
        public static int hansastackwidget_margin = 0x7f06009f;
        public static int iconbutton_label_size = 0x7f0600a7;
        public static int list_header_height = 0x7f0600ab;
        public static int list_item_height = 0x7f0600ac;
        public static int list_label_size = 0x7f0600ad;
        public static int list_text_size = 0x7f0600ae;
        public static int listeditfield_label_size = 0x7f0600af;
        public static int listeditfield_text_size = 0x7f0600b0;
        public static int listheader_height = 0x7f0600b1;
        public static int matrix_row_height = 0x7f06025b;
        public static int menu_divider_height = 0x7f06025c;
        public static int pos_list_item_height = 0x7f060332;
        public static int record_list_header_button_text_size = 0x7f060333;
    }

    public static final class drawable {
        private drawable() {}

        public static int btn_default_disabled_focused_holo_light = 0x7f07007d;
        public static int btn_default_disabled_holo_light = 0x7f07007e;
        public static int btn_default_focused_holo_light = 0x7f07007f;
        public static int btn_default_holo_light = 0x7f070080;
        public static int btn_default_normal_holo_light = 0x7f070081;
        public static int btn_default_pressed_holo_light = 0x7f070082;
        public static int default_portrait = 0x7f07009a;
        public static int drawer_shadow = 0x7f0700a0;
        public static int expander_ic_minimized = 0x7f0700a1;
        public static int follow_icon = 0x7f0700a2;
        public static int hansastackwidget_item_background = 0x7f0700a5;
        public static int hansastackwidget_preview = 0x7f0700a6;
        public static int rennevo_icon = 0x7f0700a7;
        public static int ic_drawer = 0x7f0700b1;
        public static int icon = 0x7f0700bb;
        public static int input_border = 0x7f0700bd;
        public static int list_bg = 0x7f0700be;
        public static int masterbackground = 0x7f0700ca;
        public static int paste_spec_icon = 0x7f070108;
        public static int welcome_button = 0x7f07010c;
        public static int welcome_button_normal = 0x7f07010d;
        public static int welcome_button_pressed = 0x7f07010e;
        public static int welcome_button_selected = 0x7f07010f;
        public static int welcome_progress_bar = 0x7f070110;
        public static int welcome_title_bg = 0x7f070111;
        public static int welcome_title_fg = 0x7f070112;
    }

    public static final class id {
        private id() {}

        public static int activity_indicator = 0x7f080047;
        public static int bottombar = 0x7f080062;
        public static int check1 = 0x7f080075;
        public static int continue_button = 0x7f080087;
        public static int field1 = 0x7f0800c2;
        public static int hansastackwidget = 0x7f0800db;
        public static int hansastackwidget_empty_view = 0x7f0800dc;
        public static int hansastackwidget_item = 0x7f0800dd;
        public static int hansastackwidget_itemtext = 0x7f0800de;
        public static int hansastackwidget_itemvalue = 0x7f0800df;
        public static int hansastackwidget_stack_view = 0x7f0800e0;
        public static int image1 = 0x7f0800ef;
        public static int imageview = 0x7f0800f0;
        public static int imageview1 = 0x7f0800f1;
        public static int imgbutton = 0x7f0800f2;
        public static int inplaceeditfield = 0x7f0800f7;
        public static int inplaceeditfiled = 0x7f0800f8;
        public static int linearlayout = 0x7f080108;
        public static int linearlayout1 = 0x7f080109;
        public static int linearlayout2 = 0x7f08010a;
        public static int linearlayout_1 = 0x7f08010b;
        public static int linearlayout_2 = 0x7f08010c;
        public static int list_checkbox = 0x7f08010e;
        public static int list_editfield1 = 0x7f08010f;
        public static int listinplaceeditfield = 0x7f080111;
        public static int matrix_header = 0x7f08012c;
        public static int menu_stub = 0x7f08012f;
        public static int pos_top_separator = 0x7f080184;
        public static int pos_top_view = 0x7f080185;
        public static int primary_toolbar = 0x7f080189;
        public static int primary_toolbar_separator = 0x7f08018a;
        public static int primary_toolbar_title = 0x7f08018b;
        public static int primary_toolbar_view = 0x7f08018c;
        public static int primary_toolbar_view_left = 0x7f08018d;
        public static int primary_toolbar_view_right = 0x7f08018e;
        public static int progress_bar = 0x7f08018f;
        public static int radio1 = 0x7f080193;
        public static int radiobutton = 0x7f080194;
        public static int radiobuttongroup = 0x7f080195;
        public static int relativelayout = 0x7f080198;
        public static int secondary_toolbar = 0x7f0801b5;
        public static int secondary_toolbar_separator = 0x7f0801b6;
        public static int secondary_toolbar_title = 0x7f0801b7;
        public static int secondary_toolbar_view = 0x7f0801b8;
        public static int secondary_toolbar_view_left = 0x7f0801b9;
        public static int secondary_toolbar_view_right = 0x7f0801ba;
        public static int splash_rel_layout = 0x7f0801cf;
        public static int web_view = 0x7f080225;
        public static int webview = 0x7f080226;
        public static int welcome_screen_layout = 0x7f080227;
    }

    public static final class layout {
        private layout() {}

        public static int activity_indicator = 0x7f0b001c;
        public static int bottombar = 0x7f0b001d;
        public static int hansastackwidget_item = 0x7f0b002e;
        public static int hansastackwidget_layout = 0x7f0b002f;
        public static int list_attachdisplay = 0x7f0b0032;
        public static int list_checkbox = 0x7f0b0033;
        public static int list_editfield = 0x7f0b0034;
        public static int list_inplaceeditfield = 0x7f0b0035;
        public static int list_inplaceeditfield2018 = 0x7f0b0036;
        public static int list_inplaceeditfield_phone = 0x7f0b0037;
        public static int list_inplacetextfield = 0x7f0b0038;
        public static int list_label = 0x7f0b0039;
        public static int list_radiobutton = 0x7f0b003a;
        public static int list_radiobuttongroup = 0x7f0b003b;
        public static int list_webview = 0x7f0b003c;
        public static int matrix_header = 0x7f0b0050;
        public static int primary_toolbar = 0x7f0b0080;
        public static int primary_toolbar_view = 0x7f0b0081;
        public static int secondary_toolbar = 0x7f0b0082;
        public static int secondary_toolbar_view = 0x7f0b0083;
        public static int web_view = 0x7f0b0088;
        public static int welcome_screen = 0x7f0b0089;
    }

    public static final class menu {
        private menu() {}

        public static int menu_stub = 0x7f0d0000;
    }

    public static final class string {
        private string() {}

        public static int app_name = 0x7f0f001c;
        public static int hansastackwidget_empty_view_header_text = 0x7f0f0046;
        public static int hansastackwidget_empty_view_text = 0x7f0f0047;
        public static int label_closedrawer = 0x7f0f004b;
        public static int label_continue = 0x7f0f004c;
        public static int label_follow = 0x7f0f004d;
        public static int label_homepage = 0x7f0f004e;
        public static int label_more_apps = 0x7f0f004f;
        public static int label_opendrawer = 0x7f0f0050;
        public static int version = 0x7f0f00c1;
        public static int welcome_text = 0x7f0f00c2;
    }

    public static final class style {
        private style() {}

        public static int AlertDialogTheme = 0x7f100002;
        public static int RenneVoLightTheme = 0x7f100123;
        public static int RenneVoPopupMenuListViewStyle = 0x7f100124;
        public static int RenneVoTheme = 0x7f100125;
        public static int RenneVoTheme_Button = 0x7f100126;
        public static int RenneVoTheme_EditText = 0x7f100127;
        public static int RenneVoTheme_ImageButton = 0x7f100128;
        public static int RenneVoToolbarTheme = 0x7f100129;
        public static int WelcomeProgressBar = 0x7f1002f3;
    }

    public static final class xml {
        private xml() {}

        public static int file_provider_paths = 0x7f120000;
        public static int hansastackwidget_info = 0x7f120001;
    }
}
