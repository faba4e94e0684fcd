/*
 * Shows a paged list of vehicle records fetched over HTTP, six per page: pull-down reloads page 1
 * and pull-up appends the next page. Each request goes out through mHttpPublisher with a tag, and
 * the reply comes back to the @Subscriber method with that tag and a matching parameter type,
 * HttpMethod for a reply or VolleyError for a failure. "firstload" replies replace the rows and
 * the collected plates, "loadMoreCar" replies append to them, and "selectcarid" replaces one row
 * at a remembered position. The static fields mPosition and isSucceed link a row tap to onResume,
 * which then reloads the whole list or re-queries only that row.
 */
package com.ixdarel.paizhao.index;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdarel.android.common.LoadingDialog;
import com.ixdarel.android.frame.publisher.HttpMethod;
import com.ixdarel.android.frame.publisher.HttpPublisher;
import com.ixdarel.android.frame.subscriber.SubscriberActivity;
import com.ixdarel.android.frame.update.AppUpdateProvider;
import com.ixdarel.android.frame.utils.DateUtils;
import com.ixdarel.android.frame.utils.ImageProvider;
import com.ixdarel.android.frame.utils.TitleBar;
import com.ixdarel.paizhao.R;
import com.ixdarel.paizhao.adapter.ListAdapter;
import com.ixdarel.paizhao.vechile.VechileInfo;
import com.ixdarel.paizhao.vechile.VechileInfoActivity;
import com.ixdarel.paizhao.vechile.VechileSearchActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.simple.eventbus.Subscriber;

/**
 * Implements OnRefreshListener2, so pull-down and pull-up call separate methods:
 * onPullDownToRefresh and onPullUpToRefresh.
 */
public class IndexActivity extends SubscriberActivity  implements PullToRefreshBase.OnRefreshListener2{

    private PullToRefreshListView mPullToRefresh;

    private HttpPublisher mHttpPublisher = new HttpPublisher();

    private TitleBar mTitleBar;
    /**
     * Next page number to request. loadCarFirst sends 1 and leaves 2; each loadCarMore sends the
     * current value and then increments it.
     */
    private Integer pageNo;
    private cusListAdapter mListAdapter;

    /**
     * Index of the last tapped row, or -1 when onResume has no row to re-query. Being static, it
     * outlives an instance, so onInit and onDestroy reset it.
     */
    public static int mPosition = -1;
    /**
     * When true, onResume reloads page 1; when false, it re-queries only the row at mPosition.
     */
    public static boolean isSucceed =false;
    public static Boolean CAN_START = false;

    /**
     * Plate of every row added so far, handed to the search screen; it is emptied only by a
     * successful page-1 reply.
     */
    private ArrayList<String> allPlate = new ArrayList<>();


//    list item控件定义
    ImageView plateImg;
    /**
     * Reassigned on every onPaint call, so these fields only ever hold the views of the row
     * painted last.
     */
    TextView plateNum;
    TextView inputTime;

    private int flag = 0;
    private boolean isFailed = true;
    private LoadingDialog mLoading = null;

    @Override
    protected void onInit(@Nullable Bundle savedInstanceState) {
        ImageProvider.getInstance().initialize(getApplicationContext());
        setContentView(R.layout.activity_index);
        mHttpPublisher = HttpPublisher.getInstance();
        mHttpPublisher.initialize(this);
        AppUpdateProvider.getInstance().initialize(mHttpPublisher);
        AppUpdateProvider.getInstance().getUpdateInfo();
        TextView title = (TextView) findViewById(R.id.titlebar_title_name);
        title.setText(R.string.muyun);

        mLoading = new LoadingDialog(IndexActivity.this);
        mPullToRefresh = (PullToRefreshListView)findViewById(R.id.index_vechile_list);

        mTitleBar = new TitleBar(this);
        mTitleBar.showBackButton(true);
        mTitleBar.getBackButton().setBackgroundResource(R.drawable.sousuo);
        mTitleBar.getBackButton().setText("搜索");
        mTitleBar.showNextButton(true);
        mTitleBar.getNextButton().setBackgroundResource(R.drawable.tianjia);
        mTitleBar.setNextButton("添加");
        addClickListener(mTitleBar.getNextButton());
        addClickListener(mTitleBar.getBackButton());

        // A static value left by an earlier instance could point at a row this new list does not
        // have.
        mPosition = -1;
        initVechileList();
        // Paired with loadFinish, which both "firstload" handlers call whether the request
        // succeeds or fails.
        loadStart(null,0);
        mListAdapter.clear();
        loadCarFirst();
        // This only shows the emptied list; the rows arrive later through SelectResult.
        mListAdapter.notifyDataSetChanged();

    }

    @Override
    protected void onResume() {
        super.onResume();


        if (isSucceed ){   //判断是first-load 还是esc-back。
            loadStart(null,0);
            mListAdapter.clear();
            loadCarFirst();
            mListAdapter.notifyDataSetChanged();

        } else if (mPosition != -1){
            // Picks up edits made on the detail screen. mPosition must still index a row: getItem
            // throws otherwise.
            SelectId(mListAdapter.getItem(mPosition).getId());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPosition = -1;
    }

    public void SelectId(int id){  //按id重新查询单条记录
        Map<String,String> params = new HashMap<>();
        params.put("id",id+"");
        // The position travels with the request, and SelectIdResult reads it back from there, so a
        // later tap that changes mPosition cannot redirect the reply.
        params.put("position",mPosition+"");
        HttpMethod request = new HttpMethod("http://test.example/hg2scInterface/hg2sc/devicess.do?reqCode=selectDevice", params);
        mHttpPublisher.sendRequest(request, "selectcarid");

    }

    @Subscriber(tag = "selectcarid")
    private void SelectIdResult(HttpMethod request) {

        String state = request.data().getString("errCode");

        if (state.equals("0")) {
            // Only the first entity is used, since the id identifies one record.
            JSONObject dataJson = (JSONObject) request.data().getJSONArray("entity").get(0);
            VechileInfo vechileInfo = new VechileInfo();
            // A value such as "a.jpg;b.jpg" becomes two URLs; onPaint shows only the first.
            String imgurl[] = dataJson.getString("imgUrl").split(";");
            vechileInfo.setPlateImgUrl(imgurl);

            String unixtime = dataJson.getString("create_time");

            // create_time must be numeric text counting seconds; any other text makes parseLong
            // throw.
            long seconds = Long.parseLong(unixtime);
            String datetime = DateUtils.getDateStringFromSeconds(seconds);

            vechileInfo.setInputTime(datetime);
            vechileInfo.setPlate(dataJson.getString("plate"));
            vechileInfo.setDescribe(dataJson.getString("comments"));
            vechileInfo.setId(dataJson.getInteger("id"));

            try{
                // If the list has shrunk so that the position is out of range, data.set throws and
                // the reply is dropped without a change.
                mListAdapter.setItem(vechileInfo, Integer.parseInt(request.getParam().get("position").toString()));
            }catch (Exception f){
            }
        }
        return;

    }

    public void loadCarFirst(){
        mListAdapter.clear();
        // The rows go, so no row is left for onResume to refresh.
        mPosition = -1;
        pageNo = 1;
        Map<String,String> data = new HashMap<>();
        data.put("pageNo",(""+ (pageNo++) ));
        // Both requests use the same page size, so page numbers map to the same record ranges.
        data.put("pageSize","6");
        HttpMethod request = new HttpMethod("http://test.example/hg2scInterface/hg2sc/devicess.do?reqCode=selectforPage", data);
        mHttpPublisher.sendRequest(request, "firstload");
    }

    public void loadCarMore(){
        Map<String,String> data = new HashMap<>();
        // Example: after page 1 has loaded, pageNo is 2, so this asks for page 2 and leaves 3.
        data.put("pageNo", ""+ (pageNo++));
        data.put("pageSize","6");
        HttpMethod request = new HttpMethod("http://test.example/hg2scInterface/hg2sc/devicess.do?reqCode=selectforPage", data);
        mHttpPublisher.sendRequest(request, "loadMoreCar");
    }

    @Subscriber(tag = "loadMoreCar")
    private void onVolleyErrorLoadMore(VolleyError error) {
        if (mPullToRefresh.isRefreshing()) {
            mPullToRefresh.onRefreshComplete();
        }
        this.toastMsg("访问网络异常,请重试");
        // Steps back so the next pull-up asks for the same failed page again.
        pageNo--;
    }

    @Subscriber(tag = "firstload")
    private void onVolleyErrorLoadFirst(VolleyError error) {
        loadFinish();
        if (mPullToRefresh.isRefreshing()) {
            mPullToRefresh.onRefreshComplete();
        }
        this.toastMsg("访问网络异常,请重试");
        // Undoes the increment from loadCarFirst, so the next pull-up asks for page 1.
        pageNo--;
    }

    @Subscriber(tag = "loadMoreCar")
    private void onLoadMoreCar(HttpMethod request) {

        String state = request.data().getString("errCode");

        // On any other errCode the rows stay as they were, yet pageNo stays advanced.
        if ("0".equals( state) ) {
            JSONArray array = request.data().getJSONArray("entity");
            addVechileInfo(array);
            mListAdapter.notifyDataSetChanged();
        }

        // Runs for success and failure alike, so the footer spinner always stops.
        if (mPullToRefresh.isRefreshing()) {
            mPullToRefresh.onRefreshComplete();
        }
    }

    private void addVechileInfo( JSONArray array) {
        for( Object json:array ){
            VechileInfo vechileInfo = new VechileInfo();
            JSONObject dataJson = (JSONObject) json;
            // A record without plate or image URL is skipped; later records in the same page are
            // still added.
            if(dataJson.getString("plate") == null  || dataJson.getString("plate").isEmpty() || dataJson.getString("imgUrl") == null || dataJson.getString("imgUrl").isEmpty()){
                continue;
            } else
            try {
                // Checks the id before anything is recorded. An id that cannot be read as an
                // integer ends the whole method, so no later record of that page is added either.
                dataJson.getInteger("id");
            }catch(Exception e){
                return;
            }
            String imgurl[] = dataJson.getString("imgUrl").split(";");
            vechileInfo.setPlateImgUrl(imgurl);
            String unixtime = dataJson.getString("create_time");
            long seconds = Long.parseLong(unixtime);
            String datetime = DateUtils.getDateStringFromSeconds(seconds);
            vechileInfo.setInputTime(datetime);
            vechileInfo.setPlate(dataJson.getString("plate"));
            // Collected alongside the row, so the search screen only sees plates from pages that
            // have loaded.
            allPlate.add(dataJson.getString("plate"));
            vechileInfo.setDescribe(dataJson.getString("comments"));
            vechileInfo.setId(dataJson.getInteger("id"));
            mListAdapter.add(vechileInfo);
              mListAdapter.notifyDataSetChanged();
        }
    }


    @Subscriber(tag = "firstload")
    private void SelectResult(HttpMethod request) {
        // Called before the errCode check, so the loading state ends even when the server reports
        // an error.
        loadFinish();
        String state = request.data().getString("errCode");

        if ("0".equals(state)) {
            JSONArray array = request.data().getJSONArray("entity");
            // A page-1 reply replaces the rows and their plates: onInit and onResume may both have
            // asked for it.
            mListAdapter.clear();
            allPlate.clear();
            addVechileInfo(array);

            mListAdapter.notifyDataSetChanged();
        }

        if (mPullToRefresh.isRefreshing()) {
            mPullToRefresh.onRefreshComplete();
        }
    }

    @Override
    protected void onClick(View v) {
        switch (v.getId()){
            // The title bar's back button is relabelled as search and the next button as add, so
            // these ids map to those actions.
            case R.id.titlebar_back_button:
                ShowSearchActivity();
                break;
            case R.id.titlebar_next_button:
                showVechileAddActivity();
                break;
        }
    }

    public void initialze(HttpPublisher httpPublisher) {
        mHttpPublisher = httpPublisher;
    }

    protected void initVechileList() {

        // An anonymous subclass supplies onPaint, which binds each row's plate, time and first
        // image and installs its click handler.
        mListAdapter = new cusListAdapter(this, R.layout.list_item_vechile_info) {
            @Override
            protected void onPaint(View itemView, final VechileInfo data, final int position) {

                plateImg = (ImageView) itemView.findViewById(R.id.vechile_logo);
                plateNum = (TextView) itemView.findViewById(R.id.tvChenum);
                inputTime = (TextView) itemView.findViewById(R.id.tvTime);

                plateNum.setText(data.getPlate());
                inputTime.setText(data.getInputTime());

                ImageProvider.getInstance().loadImage(plateImg, data.getPlateImgUrl()[0]);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Remembered so that onResume can re-query this row after the detail
                        // screen closes.
                        mPosition = position; showVechileInfoActivity(data);

                    }
                });

            }
        };
        mPullToRefresh.setAdapter(mListAdapter);
        // Routes both pull directions to this activity's onPullDownToRefresh and
        // onPullUpToRefresh.
        mPullToRefresh.setOnRefreshListener(this);

        // With (true, false) these labels apply only to the header shown on pull-down.
        mPullToRefresh.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
        mPullToRefresh.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新...");
        mPullToRefresh.getLoadingLayoutProxy(true, false).setReleaseLabel("松开刷新");

        // With (false, true) these labels apply only to the footer shown on pull-up.
        mPullToRefresh.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
        mPullToRefresh.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载更多...");
        mPullToRefresh.getLoadingLayoutProxy(false, true).setReleaseLabel("松开加载更多");

        mListAdapter.clear();

    }



    protected void showVechileAddActivity(){
        // Leaves isSucceed and mPosition untouched, so onResume after adding follows whatever
        // state they already hold.
        Intent intent = new Intent(this, VechileInfoActivity.class);
        startActivity(intent);
    }

    protected void showVechileInfoActivity(VechileInfo data){
        // onResume afterwards takes the single-row path unless isSucceed is set to true before
        // returning.
        isSucceed = false;
        Intent intent = new Intent(this, VechileInfoActivity.class);
        intent.putExtra("vechileInfo", data);
        startActivity(intent);

    }

    protected void ShowSearchActivity(){
        Intent intent = new Intent(this, VechileSearchActivity.class);
        // Passes the list object itself, which holds only the plates collected so far.
        intent.putStringArrayListExtra("allcarplate",allPlate);
        startActivity(intent);
    }


    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        loadCarFirst();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                loadCarMore();
    }


    /**
     * Keeps its rows in its own list, which backs getView, getCount, getItem, add, clear and
     * setItem.
     */
    private abstract class cusListAdapter extends ListAdapter<VechileInfo> {

        private ArrayList<VechileInfo> data = new ArrayList<>();

        public cusListAdapter(Context context, int viewId) {
            super(context, viewId);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView = inflateView(convertView);
            // The caller's onPaint fills the inflated view for this position every time the row is
            // drawn.
            onPaint(itemView, data.get(position), position);
            return itemView;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public VechileInfo getItem(int position) {
            return data.get(position);
        }

        @Override
        public void add(VechileInfo object) {
            data.add(object);
        }

        @Override
        public void addAll(Collection<? extends VechileInfo> collection) {
            super.addAll(collection);
        }

        @Override
        public void addAll(VechileInfo... items) {
            super.addAll(items);
        }

        @Override
        public void clear() {
            // Empties both this list and the base adapter's store so that neither keeps stale
            // rows.
            data.clear();
            super.clear();
        }

        public void setItem(VechileInfo object, int position){
            // Throws for a position at or beyond the current size; SelectIdResult catches that.
            data.set(position, object);
            this.notifyDataSetChanged();
        }



    }
}
