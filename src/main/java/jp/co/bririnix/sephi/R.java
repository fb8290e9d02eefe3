package jp.co.bririnix.sephi;

public final class R {
    public static final class drawable {
        public static final int app_icon=0x7f020000;
        public static final int icon_back=0x7f020001;
        /**
         * GCM用通知アイコン
         */
        public static final int icon_notification=0x7f020002;
        /**
         * Android L用のアプリアイコン
         */
        public static final int icon_notification_alpha=0x7f020003;
        public static final int icon_notification_l=0x7f020004;
        public static final int loading0001=0x7f020005;
        public static final int loading0002=0x7f020006;
        public static final int loading0003=0x7f020007;
        public static final int loading0004=0x7f020008;
        public static final int loading0005=0x7f020009;
        public static final int loading0006=0x7f02000a;
        public static final int loading0007=0x7f02000b;
        public static final int loading0008=0x7f02000c;
        public static final int loading0009=0x7f02000d;
        public static final int loading0010=0x7f02000e;
        public static final int loading0011=0x7f02000f;
        public static final int loading0012=0x7f020010;
        public static final int loading0013=0x7f020011;
        public static final int loading0014=0x7f020012;
        public static final int loading0015=0x7f020013;
        public static final int loading0016=0x7f020014;
        public static final int loading0017=0x7f020015;
        public static final int loading0018=0x7f020016;
        public static final int loading0019=0x7f020017;
        public static final int loading0020=0x7f020018;
        public static final int loading0021=0x7f020019;
        public static final int loading0022=0x7f02001a;
        public static final int loading0023=0x7f02001b;
        public static final int loading0024=0x7f02001c;
        public static final int loading0025=0x7f02001d;
        public static final int loading0026=0x7f02001e;
        public static final int loading0027=0x7f02001f;
        public static final int loading0028=0x7f020020;
        public static final int loading0029=0x7f020021;
        public static final int loading0030=0x7f020022;
        public static final int loading0031=0x7f020023;
        public static final int loading0032=0x7f020024;
        public static final int loading0033=0x7f020025;
        public static final int loading0034=0x7f020026;
        public static final int loading0035=0x7f020027;
        public static final int loading0036=0x7f020028;
        public static final int loading0037=0x7f020029;
        public static final int loading0038=0x7f02002a;
        public static final int loading0039=0x7f02002b;
        public static final int loading0040=0x7f02002c;
        public static final int loading0041=0x7f02002d;
        public static final int loading0042=0x7f02002e;
        public static final int loading0043=0x7f02002f;
        public static final int loading0044=0x7f020030;
        public static final int loading0045=0x7f020031;
        public static final int loading0046=0x7f020032;
        public static final int loading0047=0x7f020033;
        public static final int loading0048=0x7f020034;
        public static final int loading1=0x7f020035;
        public static final int loading2=0x7f020036;
        public static final int loading3=0x7f020037;
        public static final int loading4=0x7f020038;
        public static final int loading5=0x7f020039;
        public static final int loading6=0x7f02003a;
        public static final int loading7=0x7f02003b;
        public static final int loading8=0x7f02003c;
        public static final int loading_quest_bg=0x7f02003d;
        public static final int loading_quest_chara_large=0x7f02003e;
        public static final int loading_quest_mark_1=0x7f02003f;
        public static final int loading_quest_mark_2=0x7f020040;
        public static final int loading_quest_mark_3=0x7f020041;
        public static final int loading_quest_mark_4=0x7f020042;
        public static final int loading_quest_msgwindow=0x7f020043;
        public static final int loading_quest_nameplate=0x7f020044;
        public static final int loading_quest_txt01=0x7f020045;
        public static final int loading_quest_txt02=0x7f020046;
        public static final int loading_quest_txt03=0x7f020047;
        public static final int loading_quest_txt04=0x7f020048;
        public static final int loading_quest_window=0x7f020049;
        public static final int loading_status1=0x7f02004a;
        public static final int loading_status10=0x7f02004b;
        public static final int loading_status11=0x7f02004c;
        public static final int loading_status12=0x7f02004d;
        public static final int loading_status13=0x7f02004e;
        public static final int loading_status14=0x7f02004f;
        public static final int loading_status15=0x7f020050;
        public static final int loading_status16=0x7f020051;
        public static final int loading_status2=0x7f020052;
        public static final int loading_status3=0x7f020053;
        public static final int loading_status4=0x7f020054;
        public static final int loading_status5=0x7f020055;
        public static final int loading_status6=0x7f020056;
        public static final int loading_status7=0x7f020057;
        public static final int loading_status8=0x7f020058;
        public static final int loading_status9=0x7f020059;
        public static final int loading_txt1=0x7f02005a;
        public static final int loading_txt10=0x7f02005b;
        public static final int loading_txt11=0x7f02005c;
        public static final int loading_txt12=0x7f02005d;
        public static final int loading_txt2=0x7f02005e;
        public static final int loading_txt3=0x7f02005f;
        public static final int loading_txt4=0x7f020060;
        public static final int loading_txt5=0x7f020061;
        public static final int loading_txt6=0x7f020062;
        public static final int loading_txt7=0x7f020063;
        public static final int loading_txt8=0x7f020064;
        public static final int loading_txt9=0x7f020065;
        public static final int stage_01=0x7f020066;
        public static final int stage_02=0x7f020067;
        public static final int stage_03=0x7f020068;
        public static final int stage_04=0x7f020069;
        public static final int stage_05=0x7f02006a;
        public static final int stage_06=0x7f02006b;
        public static final int stage_07=0x7f02006c;
        public static final int stage_08=0x7f02006d;
        public static final int stage_09=0x7f02006e;
        public static final int stage_10=0x7f02006f;
        public static final int stage_11=0x7f020070;
        public static final int stage_12=0x7f020071;
        public static final int stage_13=0x7f020072;
        public static final int stage_14=0x7f020073;
        public static final int stage_15=0x7f020074;
        public static final int stage_16=0x7f020075;
        public static final int stage_17=0x7f020076;
        public static final int stage_18=0x7f020077;
        public static final int stage_19=0x7f020078;
        public static final int stage_20=0x7f020079;
        public static final int stage_21=0x7f02007a;
        public static final int stage_22=0x7f02007b;
        public static final int stage_23=0x7f02007c;
        public static final int stage_24=0x7f02007d;
        public static final int stage_25=0x7f02007e;
        public static final int stage_26=0x7f02007f;
        public static final int stage_27=0x7f020080;
        public static final int stage_28=0x7f020081;
        public static final int stage_29=0x7f020082;
        public static final int stage_30=0x7f020083;
        public static final int stage_31=0x7f020084;
        public static final int stage_32=0x7f020085;
        public static final int stage_33=0x7f020086;
        public static final int stage_34=0x7f020087;
        public static final int stage_35=0x7f020088;
        public static final int stage_36=0x7f020089;
        public static final int stage_37=0x7f02008a;
        public static final int stage_38=0x7f02008b;
        public static final int stage_39=0x7f02008c;
        public static final int stage_40=0x7f02008d;
        public static final int stage_41=0x7f02008e;
        public static final int stage_42=0x7f02008f;
        public static final int stage_43=0x7f020090;
        public static final int stage_44=0x7f020091;
        public static final int stage_45=0x7f020092;
        public static final int stage_46=0x7f020093;
        public static final int stage_47=0x7f020094;
        public static final int stage_48=0x7f020095;
        public static final int stage_49=0x7f020096;
        public static final int stage_50=0x7f020097;
        public static final int stage_51=0x7f020098;
        public static final int stage_52=0x7f020099;
        public static final int stage_53=0x7f02009a;
        public static final int stage_54=0x7f02009b;
        public static final int stage_55=0x7f02009c;
        public static final int stage_56=0x7f02009d;
        public static final int stage_57=0x7f02009e;
        public static final int stage_58=0x7f02009f;
        public static final int stage_59=0x7f0200a0;
        public static final int stage_60=0x7f0200a1;
        public static final int stage_61=0x7f0200a2;
        public static final int stage_62=0x7f0200a3;
        public static final int stage_63=0x7f0200a4;
        public static final int stage_64=0x7f0200a5;
        public static final int transparent=0x7f0200a6;
        public static final int voice_playing=0x7f0200a7;
    }
    public static final class layout {
        public static final int main=0x7f030000;
        public static final int menu=0x7f030001;
        public static final int quest2=0x7f030002;
        public static final int sephi=0x7f030003;
    }
    public static final class id {
        public static final int ImageView01=0x7f07000d;
        public static final int ImageView02=0x7f07000c;
        public static final int ImageView03=0x7f070004;
        public static final int ImageView04=0x7f070002;
        public static final int ImageView06=0x7f070003;
        public static final int LinearLayout1=0x7f070000;
        public static final int TextViewNamePlate=0x7f070007;
        public static final int imageButton1=0x7f07000a;
        public static final int imageButton2=0x7f070009;
        public static final int imageView1=0x7f070006;
        public static final int imageView3=0x7f070005;
        public static final int imageView5=0x7f070001;
        public static final int newLoadIndicator=0x7f07000e;
        public static final int textView1=0x7f070008;
        public static final int voice_playing=0x7f07000b;
    }
    public static final class attr {
    }
    public static final class anim {
        public static final int indicator=0x7f040000;
        public static final int loading=0x7f040001;
        public static final int loading_quest_mark=0x7f040002;
        public static final int loading_quest_txt=0x7f040003;
        public static final int newindicator=0x7f040004;
    }
    public static final class integer {
        public static final int google_play_services_version=0x7f050000;
    }
    public static final class string {
        public static final int add_widget=0x7f060000;
        public static final int app_name=0x7f060007;
        public static final int appwidget_text=0x7f060001;
        public static final int facebook_app_id=0x7f060002;
        public static final int global_tracker=0x7f060003;
        public static final int intent_msg_action=0x7f060004;
        public static final int json_data_msg_key=0x7f060005;
        public static final int json_data_time_key=0x7f060006;
    }
}
