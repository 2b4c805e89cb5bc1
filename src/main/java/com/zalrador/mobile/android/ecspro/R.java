package com.zalrador.mobile.android.ecspro;

public final class R {
    public static final class attr {
        public static final int tab_id=0x7f010000;
    }
    public static final class drawable {
        public static final int accessory_detail=0x7f020000;
        public static final int zalrador=0x7f020001;
        public static final int arrow=0x7f020002;
        public static final int backgound_states=0x7f020003;
        public static final int barcode=0x7f020004;
        public static final int bclass=0x7f020005;
        public static final int button=0x7f020006;
        public static final int buttondark=0x7f020007;
        public static final int bydollars=0x7f020008;
        public static final int byunits=0x7f020009;
        public static final int checkmark=0x7f02000a;
        public static final int clockblur40=0x7f02000b;
        public static final int clockwhite40=0x7f02000c;
        public static final int clockwhite60=0x7f02000d;
        public static final int clockwhitedaily=0x7f02000e;
        public static final int clockwhitehourly=0x7f02000f;
        public static final int clockwhitemonthly=0x7f020010;
        public static final int clockwhiteweekly=0x7f020011;
        public static final int custombutton=0x7f020012;
        public static final int dept=0x7f020013;
        public static final int epicor=0x7f020014;
        public static final int exit=0x7f020015;
        public static final int icon=0x7f020016;
        public static final int info=0x7f020017;
        public static final int lock=0x7f020018;
        public static final int lockbw=0x7f020019;
        public static final int magnifyingglass=0x7f02001a;
        public static final int mm=0x7f02001b;
        public static final int mmalerts=0x7f02001c;
        public static final int mmalertsbw=0x7f02001d;
        public static final int mmbg=0x7f02001e;
        public static final int mmcustomer=0x7f02001f;
        public static final int mmcustomerbw=0x7f020020;
        public static final int mmdaily=0x7f020021;
        public static final int mmdailybw=0x7f020022;
        public static final int mmdelivery=0x7f020023;
        public static final int mmdeliverybw=0x7f020024;
        public static final int mmhourly=0x7f020025;
        public static final int mmhourlybw=0x7f020026;
        public static final int mmiteminfo=0x7f020027;
        public static final int mmiteminfobw=0x7f020028;
        public static final int mmmonthly=0x7f020029;
        public static final int mmmonthlybw=0x7f02002a;
        public static final int mmoverride=0x7f02002b;
        public static final int mmoverridebw=0x7f02002c;
        public static final int mmpricecheck=0x7f02002d;
        public static final int mmpricecheckbw=0x7f02002e;
        public static final int mmreports=0x7f02002f;
        public static final int mmreportsbw=0x7f020030;
        public static final int mmresportsbw=0x7f020031;
        public static final int mmsales=0x7f020032;
        public static final int mmsalesbw=0x7f020033;
        public static final int mmsecurity=0x7f020034;
        public static final int mmsecuritybw=0x7f020035;
        public static final int mmtop100=0x7f020036;
        public static final int mmtop100bw=0x7f020037;
        public static final int mmweekly=0x7f020038;
        public static final int mmweeklybw=0x7f020039;
        public static final int overlay_logo=0x7f02003a;
        public static final int settings=0x7f02003b;
        public static final int store=0x7f02003c;
        public static final int switchme=0x7f02003d;
        public static final int text_states=0x7f02003e;
        public static final int toggle=0x7f02003f;
        public static final int togglebutton=0x7f020040;
    }
    public static final class id {
        public static final int AlertsImageButton=0x7f080035;
        public static final int ApprovalImageButton=0x7f080037;
        public static final int Button01=0x7f080055;
        public static final int ButtonAllStores=0x7f080014;
        public static final int ButtonApprove=0x7f080019;
        public static final int ButtonClear=0x7f08001f;
        public static final int ButtonContacts=0x7f080018;
        public static final int ButtonCredit=0x7f080017;
        public static final int ButtonDaily=0x7f080050;
        public static final int ButtonDate=0x7f080046;
        public static final int ButtonDeny=0x7f08001a;
        public static final int ButtonDismiss=0x7f080047;
        public static final int ButtonEmail=0x7f08000f;
        public static final int ButtonExclude=0x7f08001e;
        public static final int ButtonFilter=0x7f080020;
        public static final int ButtonInclude=0x7f08001d;
        public static final int ButtonJobs=0x7f080015;
        public static final int ButtonMonthly=0x7f080052;
        public static final int ButtonSales=0x7f080013;
        public static final int ButtonSalesC=0x7f080016;
        public static final int ButtonWeekly=0x7f080051;
        public static final int CheckBoxRequire=0x7f080056;
        public static final int CustomerImageButton=0x7f080039;
        public static final int EditTextEmail=0x7f08000d;
        public static final int EditTextLookup=0x7f08002d;
        public static final int EditTextUnlock=0x7f080054;
        public static final int HeaderText=0x7f08001b;
        public static final int ImageButtonScan=0x7f08002c;
        public static final int ImageButtonToggle=0x7f08002e;
        public static final int ImageView=0x7f080025;
        public static final int ImageView01=0x7f080006;
        public static final int ImageViewLayout=0x7f080024;
        public static final int InventoryImageButton=0x7f080032;
        public static final int LinearLayout01=0x7f080009;
        public static final int LinearLayout02=0x7f08000e;
        public static final int LinearLayoutTop100Top=0x7f080048;
        public static final int ListViewLookup=0x7f08002f;
        public static final int ListViewTop100=0x7f08004d;
        public static final int LockImageButton=0x7f08003b;
        public static final int PriceImageButton=0x7f080036;
        public static final int ReportsImageButton=0x7f08003a;
        public static final int SalesImageButton=0x7f080034;
        public static final int TableLayout01=0x7f08004e;
        public static final int TableLayoutGrouped=0x7f080012;
        public static final int TextView01=0x7f08000c;
        public static final int TextView02=0x7f080053;
        public static final int TextViewChild01=0x7f080021;
        public static final int TextViewChild02=0x7f080022;
        public static final int TextViewDesc=0x7f08000a;
        public static final int TextViewDisclose=0x7f080001;
        public static final int TextViewGroup=0x7f080023;
        public static final int TextViewId=0x7f080003;
        public static final int TextViewOverride=0x7f080038;
        public static final int TextViewSecurity=0x7f08003c;
        public static final int TextViewSelection=0x7f080000;
        public static final int TextViewSelectionDetail=0x7f080002;
        public static final int TextViewTitle=0x7f08002b;
        public static final int TextViewValue=0x7f08000b;
        public static final int ToolBar=0x7f080026;
        public static final int Toolbar=0x7f08001c;
        public static final int Top25ImageButton=0x7f080033;
        public static final int classFilter=0x7f08004b;
        public static final int deptFilter=0x7f08004a;
        public static final int dollars=0x7f08004c;
        public static final int expandableListView=0x7f080011;
        public static final int option1=0x7f080027;
        public static final int option2=0x7f080028;
        public static final int option3=0x7f080029;
        public static final int option4=0x7f08002a;
        public static final int optionDate=0x7f08004f;
        public static final int storeFilter=0x7f080049;
        public static final int subTitle=0x7f080010;
        public static final int text1=0x7f080004;
        public static final int text2=0x7f080005;
        public static final int text3=0x7f080008;
        public static final int text3lbl=0x7f080007;
        public static final int text4=0x7f080031;
        public static final int text4lbl=0x7f080030;
        public static final int textcq=0x7f080043;
        public static final int textcqlbl=0x7f080042;
        public static final int textqa=0x7f080045;
        public static final int textqalbl=0x7f080044;
        public static final int textqoh=0x7f08003f;
        public static final int textqohlbl=0x7f08003e;
        public static final int textqoo=0x7f080041;
        public static final int textqoolbl=0x7f080040;
        public static final int textstore=0x7f08003d;
    }
    public static final class layout {
        public static final int address_row=0x7f030000;
        public static final int amount_row=0x7f030001;
        public static final int description_row=0x7f030002;
        public static final int detail_row=0x7f030003;
        public static final int disclosure_row=0x7f030004;
        public static final int emailview=0x7f030005;
        public static final int expandablegrouplist=0x7f030006;
        public static final int expandablegrouplistc=0x7f030007;
        public static final int expandablegrouplisto=0x7f030008;
        public static final int filterlistview=0x7f030009;
        public static final int groupchild=0x7f03000a;
        public static final int groupparent=0x7f03000b;
        public static final int imageview=0x7f03000c;
        public static final int lookup=0x7f03000d;
        public static final int lookup_row=0x7f03000e;
        public static final int main=0x7f03000f;
        public static final int navigation=0x7f030010;
        public static final int qty_row=0x7f030011;
        public static final int selection_row=0x7f030012;
        public static final int selectionlistview=0x7f030013;
        public static final int top100=0x7f030014;
        public static final int top100_row=0x7f030015;
        public static final int unlock=0x7f030016;
    }
    public static final class raw {
        public static final int beep=0x7f050000;
    }
    public static final class string {
        public static final int app_name=0x7f060001;
        public static final int hello=0x7f060000;
        public static final int title_label=0x7f060002;
    }
    public static final class style {
        public static final int MyListView=0x7f070000;
        public static final int MyTheme=0x7f070001;
    }
    public static final class styleable {
        public static final int[] Toolbar={
            0x7f010000
        };
        public static final int Toolbar_tab_id=0;
    }
    public static final class xml {
        public static final int preferences=0x7f040000;
    }
}
