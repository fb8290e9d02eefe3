package net.talveren.unitywebview;

public final class R {

    public static final class anim {
        public static final int indicator = 2130968576;
        public static final int loading = 2130968577;
        public static final int loading_quest_mark = 2130968578;
        public static final int loading_quest_txt = 2130968579;
        public static final int newindicator = 2130968580;
    }

    public static final class attr {
    }

    public static final class drawable {
        public static final int app_icon = 2130837504;
        public static final int icon_back = 2130837505;
        public static final int icon_notification = 2130837506;
        public static final int icon_notification_alpha = 2130837507;
        public static final int icon_notification_l = 2130837508;
        public static final int loading0001 = 2130837509;
        public static final int loading0002 = 2130837510;
        public static final int loading0003 = 2130837511;
        public static final int loading0004 = 2130837512;
        public static final int loading0005 = 2130837513;
        public static final int loading0006 = 2130837514;
        public static final int loading0007 = 2130837515;
        public static final int loading0008 = 2130837516;
        public static final int loading0009 = 2130837517;
        public static final int loading0010 = 2130837518;
        public static final int loading0011 = 2130837519;
        public static final int loading0012 = 2130837520;
        public static final int loading0013 = 2130837521;
        public static final int loading0014 = 2130837522;
        public static final int loading0015 = 2130837523;
        public static final int loading0016 = 2130837524;
        public static final int loading0017 = 2130837525;
        public static final int loading0018 = 2130837526;
        public static final int loading0019 = 2130837527;
        public static final int loading0020 = 2130837528;
        public static final int loading0021 = 2130837529;
        public static final int loading0022 = 2130837530;
        public static final int loading0023 = 2130837531;
        public static final int loading0024 = 2130837532;
        public static final int loading0025 = 2130837533;
        public static final int loading0026 = 2130837534;
        public static final int loading0027 = 2130837535;
        public static final int loading0028 = 2130837536;
        public static final int loading0029 = 2130837537;
        public static final int loading0030 = 2130837538;
        public static final int loading0031 = 2130837539;
        public static final int loading0032 = 2130837540;
        public static final int loading0033 = 2130837541;
        public static final int loading0034 = 2130837542;
        public static final int loading0035 = 2130837543;
        public static final int loading0036 = 2130837544;
        public static final int loading0037 = 2130837545;
        public static final int loading0038 = 2130837546;
        public static final int loading0039 = 2130837547;
        public static final int loading0040 = 2130837548;
        public static final int loading0041 = 2130837549;
        public static final int loading0042 = 2130837550;
        public static final int loading0043 = 2130837551;
        public static final int loading0044 = 2130837552;
        public static final int loading0045 = 2130837553;
        public static final int loading0046 = 2130837554;
        public static final int loading0047 = 2130837555;
        public static final int loading0048 = 2130837556;
        public static final int loading1 = 2130837557;
        public static final int loading2 = 2130837558;
        public static final int loading3 = 2130837559;
        public static final int loading4 = 2130837560;
        public static final int loading5 = 2130837561;
        public static final int loading6 = 2130837562;
        public static final int loading7 = 2130837563;
        public static final int loading8 = 2130837564;
        public static final int loading_quest_bg = 2130837565;
        public static final int loading_quest_chara_large = 2130837566;
        public static final int loading_quest_mark_1 = 2130837567;
        public static final int loading_quest_mark_2 = 2130837568;
        public static final int loading_quest_mark_3 = 2130837569;
        public static final int loading_quest_mark_4 = 2130837570;
        public static final int loading_quest_msgwindow = 2130837571;
        public static final int loading_quest_nameplate = 2130837572;
        public static final int loading_quest_txt01 = 2130837573;
        public static final int loading_quest_txt02 = 2130837574;
        public static final int loading_quest_txt03 = 2130837575;
        public static final int loading_quest_txt04 = 2130837576;
        public static final int loading_quest_window = 2130837577;
        public static final int loading_status1 = 2130837578;
        public static final int loading_status10 = 2130837579;
        public static final int loading_status11 = 2130837580;
        public static final int loading_status12 = 2130837581;
        public static final int loading_status13 = 2130837582;
        public static final int loading_status14 = 2130837583;
        public static final int loading_status15 = 2130837584;
        public static final int loading_status16 = 2130837585;
        public static final int loading_status2 = 2130837586;
        public static final int loading_status3 = 2130837587;
        public static final int loading_status4 = 2130837588;
        public static final int loading_status5 = 2130837589;
        public static final int loading_status6 = 2130837590;
        public static final int loading_status7 = 2130837591;
        public static final int loading_status8 = 2130837592;
        public static final int loading_status9 = 2130837593;
        public static final int loading_txt1 = 2130837594;
        public static final int loading_txt10 = 2130837595;
        public static final int loading_txt11 = 2130837596;
        public static final int loading_txt12 = 2130837597;
        public static final int loading_txt2 = 2130837598;
        public static final int loading_txt3 = 2130837599;
        public static final int loading_txt4 = 2130837600;
        public static final int loading_txt5 = 2130837601;
        public static final int loading_txt6 = 2130837602;
        public static final int loading_txt7 = 2130837603;
        public static final int loading_txt8 = 2130837604;
        public static final int loading_txt9 = 2130837605;
        public static final int stage_01 = 2130837606;
        public static final int stage_02 = 2130837607;
        public static final int stage_03 = 2130837608;
        public static final int stage_04 = 2130837609;
        public static final int stage_05 = 2130837610;
        public static final int stage_06 = 2130837611;
        public static final int stage_07 = 2130837612;
        public static final int stage_08 = 2130837613;
        public static final int stage_09 = 2130837614;
        public static final int stage_10 = 2130837615;
        public static final int stage_11 = 2130837616;
        public static final int stage_12 = 2130837617;
        public static final int stage_13 = 2130837618;
        public static final int stage_14 = 2130837619;
        public static final int stage_15 = 2130837620;
        public static final int stage_16 = 2130837621;
        public static final int stage_17 = 2130837622;
        public static final int stage_18 = 2130837623;
        public static final int stage_19 = 2130837624;
        public static final int stage_20 = 2130837625;
        public static final int stage_21 = 2130837626;
        public static final int stage_22 = 2130837627;
        public static final int stage_23 = 2130837628;
        public static final int stage_24 = 2130837629;
        public static final int stage_25 = 2130837630;
        public static final int stage_26 = 2130837631;
        public static final int stage_27 = 2130837632;
        public static final int stage_28 = 2130837633;
        public static final int stage_29 = 2130837634;
        public static final int stage_30 = 2130837635;
        public static final int stage_31 = 2130837636;
        public static final int stage_32 = 2130837637;
        public static final int stage_33 = 2130837638;
        public static final int stage_34 = 2130837639;
        public static final int stage_35 = 2130837640;
        public static final int stage_36 = 2130837641;
        public static final int stage_37 = 2130837642;
        public static final int stage_38 = 2130837643;
        public static final int stage_39 = 2130837644;
        public static final int stage_40 = 2130837645;
        public static final int stage_41 = 2130837646;
        public static final int stage_42 = 2130837647;
        public static final int stage_43 = 2130837648;
        public static final int stage_44 = 2130837649;
        public static final int stage_45 = 2130837650;
        public static final int stage_46 = 2130837651;
        public static final int stage_47 = 2130837652;
        public static final int stage_48 = 2130837653;
        public static final int stage_49 = 2130837654;
        public static final int stage_50 = 2130837655;
        public static final int stage_51 = 2130837656;
        public static final int stage_52 = 2130837657;
        public static final int stage_53 = 2130837658;
        public static final int stage_54 = 2130837659;
        public static final int stage_55 = 2130837660;
        public static final int stage_56 = 2130837661;
        public static final int stage_57 = 2130837662;
        public static final int stage_58 = 2130837663;
        public static final int stage_59 = 2130837664;
        public static final int stage_60 = 2130837665;
        public static final int stage_61 = 2130837666;
        public static final int stage_62 = 2130837667;
        public static final int stage_63 = 2130837668;
        public static final int stage_64 = 2130837669;
        public static final int transparent = 2130837670;
        public static final int voice_playing = 2130837671;
    }

    public static final class id {
        public static final int ImageView01 = 2131165197;
        public static final int ImageView02 = 2131165196;
        public static final int ImageView03 = 2131165188;
        public static final int ImageView04 = 2131165186;
        public static final int ImageView06 = 2131165187;
        public static final int LinearLayout1 = 2131165184;
        public static final int TextViewNamePlate = 2131165191;
        public static final int imageButton1 = 2131165194;
        public static final int imageButton2 = 2131165193;
        public static final int imageView1 = 2131165190;
        public static final int imageView3 = 2131165189;
        public static final int imageView5 = 2131165185;
        public static final int newLoadIndicator = 2131165198;
        public static final int textView1 = 2131165192;
        public static final int voice_playing = 2131165195;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131034112;
    }

    public static final class layout {
        public static final int main = 2130903040;
        public static final int menu = 2130903041;
        public static final int quest2 = 2130903042;
        public static final int sephi = 2130903043;
    }

    public static final class string {
        public static final int add_widget = 2131099648;
        public static final int app_name = 2131099655;
        public static final int appwidget_text = 2131099649;
        public static final int facebook_app_id = 2131099650;
        public static final int global_tracker = 2131099651;
        public static final int intent_msg_action = 2131099652;
        public static final int json_data_msg_key = 2131099653;
        public static final int json_data_time_key = 2131099654;
    }
}
