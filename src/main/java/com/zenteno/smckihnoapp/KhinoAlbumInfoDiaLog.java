/*
 * Shows a dialog, sized from the screen, with three tabs: an introduction pager with four page
 * indicators, a guide text fetched by a POST request, and a paged FAQ list loaded in the
 * background. The device language is read once in the constructor and picks the tab images, the
 * FAQ request code ("E" or "F") and which guide page is requested. FAQ items pile up in faqList as
 * the list task reports them, and a Boolean signal then works out the page count and shows page 0
 * at five items per page. Each page goes into the shared faqCurrentList that the adapter is bound
 * to. Tapping an item fetches its detail and swaps the list for a detail view, which the back key
 * or the detail-back button undoes.
 */
package com.zenteno.smckihnoapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zenteno.smckihnoapp.Async.KihnoFAQAsync;
import com.zenteno.smckihnoapp.Async.KihnoFAQDetailAsync;
import com.zenteno.smckihnoapp.DvDSide.AppController;
import com.zenteno.smckihnoapp.adapter.FAQListAdapter;
import com.zenteno.smckihnoapp.adapter.PracticePagerAdapter;
import com.zenteno.smckihnoapp.data.FaqData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class KhinoAlbumInfoDiaLog extends Dialog implements View.OnClickListener {
    public Context context;
    /**
     * True while the FAQ detail view replaces the list, so onBackPressed closes the detail instead
     * of dismissing the dialog.
     */
    boolean detailShow = false;
    int deviceWidth;
    int deviceHeight;
    /**
     * Row height handed to FAQListAdapter, set in onCreate to three quarters of the dialog height.
     */
    int rowH;

    ImageButton menu1;
    ImageButton menu2;
    ImageButton menu3;
    TextView textView1;

    ImageButton leftBtn;
    ImageButton rightBtn;

    /**
     * Index of the selected tab, 0 to 2; setSel compares against it so that tapping the current
     * tab does not reload or relayout it.
     */
    int menuPos = 0;

    LinearLayout menuLayout1;
    LinearLayout menuLayout2;
    LinearLayout menuLayout3;

    LinearLayout faqDetailLayout;
    TextView faqDetailTitle;
    TextView faqDetailMessage;

    ImageButton faqDetailBack;

    ListView faqListView;

    TextView faqCount;

    // 언어
    String localeLan;
    /**
     * True for every language other than "ko".
     */
    boolean lanEN = false;

    /**
     * Tab images indexed by tab position, 0 to 2, used when the language is not "ko".
     */
    int[] imageResource_en = {R.drawable.kihno_smc_album_main_dialog_tap_txt04
            ,R.drawable.kihno_smc_album_main_dialog_tap_txt05
            ,R.drawable.kihno_smc_album_main_dialog_tap_txt06
            };

    int[] imageResource_ko = {R.drawable.kihno_smc_album_main_dialog_tap_txt01
            ,R.drawable.kihno_smc_album_main_dialog_tap_txt02
            ,R.drawable.kihno_smc_album_main_dialog_tap_txt03
            };

    // used FAQ
    ArrayList<FaqData> faqList;
    /**
     * The single list shown for the current page; the same instance is cleared and refilled, so
     * the adapter built once over it sees each page after notifyDataSetChanged.
     */
    ArrayList<FaqData> faqCurrentList;

    FAQListAdapter faqAdapter;

    // use practice view
    ViewPager practicePager;
    PracticePagerAdapter practicePagerAdapter;

    /**
     * Four page indicators; onPageSelected indexes this array by page position, so the pager
     * cannot have more than four pages without going out of bounds.
     */
    ImageButton[] indi;
    LinearLayout faqBottomLayout;

    int currentPos = 0;
    /**
     * Number of FAQ pages, recomputed when the list task signals completion.
     */
    int maxPos = 1 ;

    public KhinoAlbumInfoDiaLog(Context context) {
        super(context);
        this.detailShow = false;
        this.context = context;
        menuPos = 0;
        currentPos = 0;

        // The language is read once here, so a locale change while the dialog exists is not picked
        // up.
        localeLan = Locale.getDefault().getLanguage();

        if(localeLan.equals("ko")){
            lanEN = false;
        }else {
            lanEN = true;
        }

        Log.i("","localeLan : " +localeLan);

        // Window features must be requested before the content view is set, which happens later in
        // onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_info_dialog);


        int heightSize;
        int widthSize;

        DisplayMetrics dm = new DisplayMetrics();

        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);

        deviceWidth = dm.widthPixels;

        deviceHeight = dm.heightPixels;

        // Despite its name, widthSize holds the dialog height (70% of screen height) and
        // heightSize the width (90% of screen width); on 1080x1920 this gives a 972x1344 dialog
        // and rowH 1008.
        widthSize = deviceHeight*70/100;

        heightSize = deviceWidth*9/10;

        rowH = widthSize*3/4;

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = heightSize;
        lp.height = widthSize;
        this.getWindow().setAttributes(lp);
        this.getWindow().setGravity(Gravity.CENTER);


        menu1 = (ImageButton)findViewById(R.id.main_dialog_btn1);
        menu2 = (ImageButton)findViewById(R.id.main_dialog_btn2);
        menu3 = (ImageButton)findViewById(R.id.main_dialog_btn3);


        menuLayout1 = (LinearLayout)findViewById(R.id.itroduction_layout);
        menuLayout2 = (LinearLayout)findViewById(R.id.use_regulation_layout);
        menuLayout3 = (LinearLayout)findViewById(R.id.faq_layout);

        faqDetailBack = (ImageButton) findViewById(R.id.faq_detail_back);


        if(localeLan.equals("ko")){
            menu1.setImageResource(imageResource_ko[0]);
            menu2.setImageResource(imageResource_ko[1]);
            menu3.setImageResource(imageResource_ko[2]);
        }else {
            menu1.setImageResource(imageResource_en[0]);
            menu2.setImageResource(imageResource_en[1]);
            menu3.setImageResource(imageResource_en[2]);
        }

        textView1 = (TextView)findViewById(R.id.textView1);

        faqCount = (TextView) findViewById(R.id.faq_count);
        leftBtn = (ImageButton)findViewById(R.id.dialog_left_btn);
        rightBtn = (ImageButton)findViewById(R.id.dialog_right_btn);


        faqListView = (ListView)findViewById(R.id.faq_listview);

        faqDetailLayout = (LinearLayout)findViewById(R.id.faq_detail_layout);
        faqDetailTitle = (TextView)findViewById(R.id.faq_detail_title);
        faqDetailMessage = (TextView)findViewById(R.id.faq_detail_message);

        faqBottomLayout = (LinearLayout) findViewById(R.id.faq_bottom_view);



        menu1.setOnClickListener(this);
        menu2.setOnClickListener(this);
        menu3.setOnClickListener(this);
        leftBtn.setOnClickListener(this);
        rightBtn.setOnClickListener(this);
        faqDetailBack.setOnClickListener(this);


        // Highlights the first tab to match the initial menuPos of 0.
        menu1.setSelected(true);


        practicePager = (ViewPager)findViewById(R.id.khino_info_pager);

        indi = new ImageButton[4];
        indi[0] = (ImageButton)findViewById(R.id.imageButton3);
        indi[1] = (ImageButton)findViewById(R.id.imageButton4);
        indi[2] = (ImageButton)findViewById(R.id.imageButton5);
        indi[3] = (ImageButton)findViewById(R.id.imageButton6);


        setMainInfoPager();

        getList();

    }

    /**
     * Rebuilds faqList and starts the list task; each FaqData it reports is appended, and a
     * Boolean report marks the end of loading and shows the first page.
     */
    private void getList() {

        if(faqList != null){
            faqList.clear();
        }
        faqList = null;
        faqList = new ArrayList<FaqData>();


        KihnoFAQAsync listAsync = new KihnoFAQAsync() {
            @Override
            protected void onProgressUpdate(Object... values) {

                if(values[0] instanceof FaqData) {

                    FaqData data = (FaqData) values[0];
                    // Numbers items from 1 in arrival order.
                    data.num = faqList.size()+1;

                    faqList.add(data);

                }else if(values[0] instanceof Boolean){

                    // Ceiling division by the page size of 5: 12 items give 2 plus a remainder of
                    // 2, so 3 pages; an empty list gives 0 pages and the label reads "1 / 0".
                    maxPos = faqList.size() / 5;

                    int mod = faqList.size() % 5;

                    if(mod > 0){
                        maxPos = maxPos+1;
                    }

                    setFAQCount();
                    setFAQPostion(0);

                }
            } // end onProgressUpdate

        };


        // "E" is sent when the language is not Korean and "F" when it is.
        listAsync.execute(lanEN ? "E" : "F");
    }

    /**
     * The detail task reports a Boolean success flag followed by the FaqData; the detail view
     * opens only on success, otherwise the list stays visible.
     */
    private void getFAQDetail(String id){

        KihnoFAQDetailAsync detailAsnc = new KihnoFAQDetailAsync(){
            @Override
            protected void onProgressUpdate(Object... values) {

                if(values[0] instanceof Boolean) {

                    boolean result = (boolean) values[0];

                    if(result) {
                        final FaqData data = (FaqData) values[1];

                        setFAQDetail(data.faqTitle,data.faqMessage);
                    }
                }
            } // END onProgressUpdate
        };

        detailAsnc.execute(lanEN ? "E" : "F", id);
    }

    private void setFAQCount(){

        // Shows the zero-based page as one-based, for example "2 / 3".
        String count = (currentPos+1) +" / " + maxPos ;

        faqCount.setText(count);
    }

    /**
     * True moves to the previous page, false to the next; moves beyond the first or last page are
     * ignored without wrapping, and the label is refreshed in either case.
     */
    private void faqMove(boolean admin){

        if(admin){

            if(currentPos-1 >= 0){
                setFAQPostion(currentPos-1);
            }
        }else{

            if(currentPos+1 < maxPos){
                setFAQPostion(currentPos+1);
            }
        }

        setFAQCount();

    }


    /**
     * Fills faqCurrentList with page pos; a list of five items or fewer is shown whole on one page
     * whatever pos is, and currentPos is reset to 0.
     */
    private void setFAQPostion(int pos){

        if(faqCurrentList == null){
            faqCurrentList = new ArrayList<FaqData> ();
        }

        faqCurrentList.clear();

        if(faqList.size() < 6){
            faqCurrentList.addAll(faqList);

            if(faqAdapter == null){
                setFAQ(faqCurrentList);
            }else{
                faqAdapter.notifyDataSetChanged();
                faqListView.invalidate();
            }

            currentPos =0;

            return;
        }

        for( int i=0; i<5; i++){

            // Page 2 covers indices 10 to 14, stopping early at the end of the list.
            int idx = pos*5;
            idx +=i;

            if(idx < faqList.size()){
                faqCurrentList.add(faqList.get(idx));
                // currentPos changes only if the page holds at least one item, so an out-of-range
                // pos leaves an empty page with the old position.
                currentPos = pos;
            }
        }


        // The adapter is created on the first call only; later calls refresh it in place.
        if(faqAdapter == null){
            setFAQ(faqCurrentList);
        }else{
            faqAdapter.notifyDataSetChanged();
            faqListView.invalidate();
        }

    }

    /**
     * The click listener captures list, which is faqCurrentList, so a row position maps to the
     * item on the page currently shown.
     */
    private void setFAQ(final ArrayList<FaqData> list) {

        faqAdapter = new FAQListAdapter(context,R.layout.faq_piece,list, rowH);

        faqListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {


                String faqId = list.get(position).faqID;

                getFAQDetail(faqId);
            }
        });


        faqListView.setAdapter(faqAdapter);
        faqListView.invalidate();

    }

    /**
     * Hides the list and its paging bar, shows the detail layout and posts the texts onto each
     * view's message queue.
     */
    private void setFAQDetail(final String title, final String message) {

        detailShow = true;

        faqListView.setVisibility(View.GONE);
        faqBottomLayout.setVisibility(View.GONE);
        faqDetailLayout.setVisibility(View.VISIBLE);

        faqDetailTitle.post(new Runnable() {
            @Override
            public void run() {
                faqDetailTitle.setText(title);
            }
        });

        faqDetailMessage.post(new Runnable() {
            @Override
            public void run() {
                faqDetailMessage.setText(message);
            }
        });


    }

    /**
     * A first back press closes an open FAQ detail; only the next one dismisses the dialog.
     */
    @Override
    public void onBackPressed() {
        if(detailShow){

            detailShow = false;
            faqDetailLayout.setVisibility(View.GONE);
            faqListView.setVisibility(View.VISIBLE);
            faqBottomLayout.setVisibility(View.VISIBLE);

            return;
        }

        super.onBackPressed();
    }

    private void setMainInfoPager() {

        // Page 0 is shown first, so its indicator starts selected.
        indi[0].setSelected(true);

        practicePagerAdapter = new PracticePagerAdapter(context);

        practicePager.setAdapter(practicePagerAdapter);
        practicePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Clears all four indicators before marking the one for the new page.
                indi[0].setSelected(false);
                indi[1].setSelected(false);
                indi[2].setSelected(false);
                indi[3].setSelected(false);

                indi[position].setSelected(true);
            }
        });

    }

    /**
     * Any open FAQ detail is closed even when the current tab is tapped again, and only then does
     * the unchanged-tab check return early.
     */
    private void setSel(int pos) {


        // 디테일일땐 처음화면으로
        detailShow = false;
        faqDetailLayout.setVisibility(View.GONE);
        faqListView.setVisibility(View.VISIBLE);
        faqBottomLayout.setVisibility(View.VISIBLE);

        if(menuPos == pos){
            return;
        }

        menuPos = pos;

        menu1.setSelected(false);
        menu2.setSelected(false);
        menu3.setSelected(false);

        if(menuPos == 0){
            menu1.setSelected(true);
            menuLayout2.setVisibility(View.GONE);
            menuLayout3.setVisibility(View.GONE);
            menuLayout1.setVisibility(View.VISIBLE);
        }
        else if(menuPos == 1){
            // 이용가이드 사용

            String po_url = "kihno_po_en.jsp" ;

            // Korean gets the kr guide page; every other language gets the en page.
            if(localeLan.equals("ko")){
                po_url =  "kihno_po_kr.jsp" ;
            }



            // The reply is JSON; Po_Str fills textView1 only when ErrorMSG equals "OK" ignoring
            // case, and a parse failure is logged and leaves the previous text.
            StringRequest request = new StringRequest(Request.Method.POST,
                    "http://api.example:8088/" + po_url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                String ErrorMSG ="";
                                String str ="";

                                Log.i("jsonmsg", response.toString());

                                JSONObject jsonObjectf = new JSONObject(response);
                                ErrorMSG= jsonObjectf.getString("ErrorMSG");
                                str = jsonObjectf.getString("Po_Str");

                                if(ErrorMSG.equalsIgnoreCase("OK")){
                                    textView1.setText(str);
                                }
                            }
                            catch(JSONException e1){
                                e1.printStackTrace();
                            }
                            catch(Exception e2){
                                e2.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Only a non-null error message is logged, since the message can be
                            // null.
                            if(error.getMessage() !=null){
                                Log.i("error",error.getMessage());
                            }
                        }
                    }
            ){
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> param = new HashMap<String, String>();
                    try {
                        // The request carries a single empty "tagid" form field.
                        param.put("tagid","");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return param;
                }
            };

            // Queued through the app-wide controller, tagged with this class name.
            AppController.getInstance().addToRequestQueue(request, "KihnoAlbumInfoDiaLog");


            // The tab switches at once, before the guide text arrives.
            menu2.setSelected(true);
            menuLayout1.setVisibility(View.GONE);
            menuLayout3.setVisibility(View.GONE);
            menuLayout2.setVisibility(View.VISIBLE);
        }
        else if(menuPos == 2){
            menu3.setSelected(true);
            menuLayout1.setVisibility(View.GONE);
            menuLayout2.setVisibility(View.GONE);
            menuLayout3.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.main_dialog_btn1:
                setSel(0);
                break;
            case R.id.main_dialog_btn2:
                setSel(1);
                break;
            case R.id.main_dialog_btn3:
                setSel(2);
                break;
            // Closes the detail the same way a back press does.
            case R.id.faq_detail_back:
                detailShow = false;
                faqDetailLayout.setVisibility(View.GONE);
                faqListView.setVisibility(View.VISIBLE);
                faqBottomLayout.setVisibility(View.VISIBLE);
                break;

            // The right button pages forward, the left button pages back.
            case R.id.dialog_right_btn:
                faqMove(false);
                break;

            case R.id.dialog_left_btn:
                faqMove(true);
                break;
            default:
                break;


        }
    }
}
