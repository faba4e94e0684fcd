/*
 * Drives the vehicle entry screen: with no "vechileInfo" extra it starts a new entry, and with one
 * it shows that saved record read-only. For a new entry, the typed plate is checked and looked up
 * on the server; an empty answer opens the photo-taking screen. Photos come back through a sticky
 * JSONObject event, activity results or a String[] event, and each writes a path into a
 * vechileGrid slot and repaints mGridAdapter. The title-bar next button requires every slot to
 * hold a photo, then sends plate, comments and all paths to the server. HttpPublisher requests
 * carry a tag, and the subscriber methods with the same tag handle the reply or the VolleyError.
 */
package com.ixdarel.paizhao.vechile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdarel.android.frame.publisher.HttpMethod;
import com.ixdarel.android.frame.publisher.HttpPublisher;
import com.ixdarel.android.frame.subscriber.SubscriberActivity;
import com.ixdarel.android.frame.utils.DateUtils;
import com.ixdarel.android.frame.utils.ImageProvider;
import com.ixdarel.android.frame.utils.TitleBar;
import com.ixdarel.paizhao.R;
import com.ixdarel.paizhao.adapter.InputAdapter;
import com.ixdarel.paizhao.adapter.ListAdapter;
import com.ixdarel.paizhao.app.IxdarelApplication;
import com.ixdarel.paizhao.index.IndexActivity;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.simple.eventbus.Subscriber;

public class VechileInfoActivity extends SubscriberActivity {

	private static VechileInfoActivity instance;
	/**
	 * Slot that the last REQUEST_IMAGE_PATH event wrote to; it indexes vechileGrid directly.
	 */
	private int index;// 表示从链接获取的图片的位置
	private RelativeLayout rl_button;
	private String giveAddImagePath;
	private TitleBar mTitleBar;
	private GridView mGridView;
	private ListAdapter<VechileGrid> mGridAdapter;
	private Button bt_next;
	private ImageProvider mImageProvider;
	protected static final String TAG = "VechileInfoActivity";
	private String defaultImage = "http://203.0.113.10:10002/auto5.1/userfiles/car/2015060816/20150608162628910.jpg";
	/**
	 * Taken from the application at construction; initilize can swap it, and onInit calls
	 * initialize(this) on whichever instance is current then.
	 */
	private HttpPublisher mHttpPublisher = IxdarelApplication.getApplication().getHttpPublisher();
	private List<Bitmap> list = new ArrayList<Bitmap>();
	private String[] url = new String[12];
	private boolean isNetWorkPhoto = false;
	private TextView titlebar_next_button;
	private EditText et_input_plate;
	public static final String REQUEST_IMAGE_PATH = "request image path";// 发布请求路径的标记
	/**
	 * One entry per photo slot, replaced in onInit and SelectIdResult; InputCarMethod reads slots
	 * 0 to 11, so the array needs at least twelve entries.
	 */
	VechileGrid vechileGrid[];
	VechileInfo vechileInfo;
	public static final int REQUEST_CODE_CAMERA = 1;
	private static final int REQUEST_CODE_PHOTO = 2;// 用来接受下级页面传过来的值的RequestCode
													// 标志
	protected static final String INPUT_SUCCESS = "PT_ERROR_SUCCESS";// 入库成功
	private int ilistId;
	private String plateNum, plate, path, photo, regex;// 用来保存输入的车牌号码与网络传过来的车牌号码
	private TextView tv_add_photo;
	private int id = 0;// 车辆记录id，0表示新录入
	public static final String BACK_IMAGE_PATH = "back image path";
	/**
	 * Time of the last search sent; starts at 0, so the first valid press always searches.
	 */
	private long mCreateTime = 0L;
	/**
	 * Plate used in dialogs, toasts and the insert request; set from the slot 0 image event, an
	 * activity result or a loaded record.
	 */
	private String CarNum;
	private String miaoshu;
	private InputAdapter inputAdapter;
	private List<String> listurl;
	private RelativeLayout rlyt_add;//GridView布局
	/**
	 * Set when the confirm dialog opens and reused in the success toast.
	 */
	private String inputTime;//当前时间

	/**
	 * If called after onInit, the new publisher does not get the initialize(this) call that onInit
	 * makes.
	 */
	public void initilize(HttpPublisher publisher) {
		this.mHttpPublisher = publisher;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// For a new entry, re-show the input controls and re-enable bt_next on each return to the
		// screen.
		if (id == 0) {
			rl_button.setVisibility(View.VISIBLE);
			tv_add_photo.setVisibility(View.VISIBLE);
			bt_next.setVisibility(View.VISIBLE);
			bt_next.setEnabled(true);
		}
	}

	@Override
	protected void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_next:
			plateNum = et_input_plate.getText().toString();
			plateNum = plateNum.toUpperCase();
			// Checks run in order: empty, shorter than 7, then the pattern. Upper-casing first
			// lets typed lowercase letters meet [A-Z]; a 6-character input gets the length toast,
			// and an 8-character one fails the pattern, which fixes the length at 7, so the field
			// is cleared.
			if (plateNum == null || TextUtils.isEmpty(plateNum)) {
				toastMsg("请输入车牌号");
			} else if (plateNum.length() < 7) {
				toastMsg("请输入7位车牌号码");
			} else {
				if (!match(regex, plateNum)) {
					toastMsg("您输入的车牌号格式不正确！");
					et_input_plate.setText("");
				} else {
					// 两秒内不重复查询
					if (System.currentTimeMillis() - mCreateTime > 2000) {
						SearchCar(plateNum);
						mCreateTime = System.currentTimeMillis();
					}
				}
			}
			break;
		case R.id.titlebar_back_button:
			back();
			break;
		case R.id.titlebar_next_button:
			// The upload is offered only when isFull finds a photo in every slot.
			if(isFull()){
				String buttonText = "好的,知道了";
				AlertDialog.Builder builder = new AlertDialog.Builder(
						VechileInfoActivity.this);
				SimpleDateFormat sDateFormat = new SimpleDateFormat(
						"yyyy年MM月dd日    HH:mm:ss");    
				Date curDate = new Date(System.currentTimeMillis());//获取当前时间       
				inputTime = sDateFormat.format(curDate); 
				// CarNum comes from the slot 0 image event or from the loaded record; if neither
				// has arrived, it is null. The record is stored, and success told, only once the
				// server answers.
				builder.setMessage("\n车牌号为" + CarNum+"的车子即将录入到系统,确认完成吗？");
				// The dialog's single button both closes it and starts the upload.
				builder.setNegativeButton(buttonText,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								
								InputCarMethod();
							}
						});
				builder.create().show();
			}else{
				String buttonText = "好的,知道了";
				AlertDialog.Builder builder = new AlertDialog.Builder(
						VechileInfoActivity.this);
				builder.setMessage("\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t上传失败!\n\n请完成所有信息的录入再进行上传");
				// This button only closes the failure dialog.
				builder.setNegativeButton(buttonText,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
							}
						});
				builder.create().show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * imgUrl joins slots 0 to 11 in slot order with ";", the same separator SelectIdResult splits
	 * on, so a photo's position in the string is its slot. Slots past 11 are not sent.
	 */
	public void InputCarMethod() {
		Map<String, String> params = new HashMap<>();
		params.put("plate", CarNum);
		params.put("comments", miaoshu);
		params.put("imgUrl", vechileGrid[0].getPhoto() + ";"
				+ vechileGrid[1].getPhoto() + ";" + vechileGrid[2].getPhoto()
				+ ";" + vechileGrid[3].getPhoto() + ";"
				+ vechileGrid[4].getPhoto() + ";" + vechileGrid[5].getPhoto()
				+ ";" + vechileGrid[6].getPhoto() + ";"
				+ vechileGrid[7].getPhoto() + ";" + vechileGrid[8].getPhoto()
				+ ";" + vechileGrid[9].getPhoto() + ";"
				+ vechileGrid[10].getPhoto() + ";"
				+ vechileGrid[11].getPhoto());
		HttpMethod method = new HttpMethod(
				"http://test.example/deviceInterface/device/devicess.do?reqCode=insertDevice",
				params);
		mHttpPublisher.sendRequest(method, "input");
	}

	@Subscriber(tag = "input")
	private void InputCarResult(HttpMethod httpMethod) {
		String error = httpMethod.data().getString("errCode");
		if ("0".equals(error)) {
			toastMsg("上传成功!车牌号为" + CarNum+"的车子于"+inputTime+"成功入库!");
			Intent intent = new Intent(VechileInfoActivity.this,
					IndexActivity.class);
			startActivity(intent);
		} else {
			toastMsg("上传失败!" + httpMethod.data().getString("append"));
		}
	}

	/**
	 * Same tag as InputCarResult; the parameter type decides that this overload gets network
	 * failures.
	 */
	@Subscriber(tag = "input")
	private void InputCarFail(VolleyError error) {
		toastMsg("访问网络异常,请重试");
	}

	
	/**
	 * Stops at the first slot with a null photo and returns false; returns true when every slot
	 * has one, and also for an empty array.
	 */
	public  Boolean isFull(){
		Boolean consistence=true;
		for(int i =0;i<vechileGrid.length;i++){
			if(vechileGrid[i].getPhoto()==null){
				consistence=false;
				break;
			}else if(vechileGrid[i].getPhoto()!=null) {
				consistence=true;
			} 
		}
		
		return consistence;
	}
	
	
	/**
	 * 从手机端加载图片
	 * 
	 */
	public static Bitmap getLocalBitmap(String url) {
		// try-with-resources closes the file stream even when decoding fails.
		try (FileInputStream fis = new FileInputStream(url)) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Decodes at a quarter of the width and height, so 4000x3000 becomes 1000x750, a
			// sixteenth of the pixels.
			options.inSampleSize = 4;// 缩放图像
			return BitmapFactory.decodeStream(new BufferedInputStream(fis),
					null, options); // /把流转化为Bitmap图片
		} catch (IOException e) {
			e.printStackTrace();
			Log.e(TAG, "Get local bitmap err", e);
			// On a read error the caller gets null and sets a null bitmap, leaving the cell empty.
			return null;
		}
	}

	@Override
	protected void onInit(Bundle savedInstanceState) {
		mImageProvider = ImageProvider.getInstance();
		setContentView(R.layout.activity_vechile_info);
		// Hooks the publisher to this activity before any request is sent.
		mHttpPublisher.initialize(this);
		mTitleBar = new TitleBar(this);
		mTitleBar.showBackButton(true);
		mTitleBar.setTitle("示例二手车");
		addClickListener(mTitleBar.getBackButton());
		addClickListener(mTitleBar.getNextButton());
		mGridView = findViewById(R.id.vechile_info_grid, GridView.class);
		et_input_plate = findViewById(R.id.et_input_plate, EditText.class);
		rl_button = findViewById(R.id.rl_button, RelativeLayout.class);
		tv_add_photo = findViewById(R.id.tv_add_photo, TextView.class);
		bt_next = findViewById(R.id.bt_next, Button.class);
		rlyt_add = (RelativeLayout)findViewById(R.id.rlyt_add);
		// One CJK ideograph, one uppercase letter, then five uppercase letters, digits or
		// underscores: seven characters in all.
		regex = "[\u4e00-\u9fa5]{1}[A-Z]{1}[A-Z_0-9]{5}";
		addClickListener(R.id.bt_next);
		// Must be read before initVechileGrid, which picks the cell layout by whether this is
		// null.
		vechileInfo = (VechileInfo) getIntent().getSerializableExtra(
				"vechileInfo");
		initVechileGrid();// 展示车辆图片九宫格的方法
		// Default slots for a new entry; a loaded record replaces them with its own list.
		vechileGrid = VechileGrid.cloneDefaultGrid();
		if (vechileInfo != null) {
			id = vechileInfo.getId();
			vechileGrid = vechileInfo.getPhotoList();
			// 按位置设置车辆图片
			for (int i = 0; i < vechileGrid.length; i++) {
				for (int b = 0; b < vechileInfo.getPlateImgUrl().length; b++) {
					if (i == b) {
						vechileGrid[i].setPhoto(vechileInfo.getPlateImgUrl()[b]);
					}
				}
			}
			fillVechileGrid();
			// An existing record is view-only, so no upload button.
			mTitleBar.showNextButton(false);
		} else {
			// New entry: show the default slots in the add layout.
			mGridAdapter.clear();
			mGridAdapter.addAll(vechileGrid);
			mGridAdapter.notifyDataSetChanged();
		}
	}

	public void SelectId(int id) {
		Map<String, String> params = new HashMap<>();
		params.put("id", id + "");
		HttpMethod method = new HttpMethod(
				"http://test.example/deviceInterface/device/devicess.do?reqCode=selectDevice",
				params);
		// The reply is handled by SelectIdResult under the "selectid" tag.
		mHttpPublisher.sendRequest(method, "selectid");
	}

	@Subscriber(tag = "selectid")
	private void SelectIdResult(HttpMethod httpMethod) {
		// Only the first entity is used; create_time is read as seconds, and any errCode other
		// than "0" is ignored.
		if (httpMethod.data().getString("errCode").equals("0")) {
			JSONArray jsonArr = httpMethod.data().getJSONArray("entity");
			JSONObject json = (JSONObject) jsonArr.get(0);
			vechileInfo = new VechileInfo();
			// 按分隔符拆分图片地址
			String str[] = json.getString("imgUrl").split(";");
			vechileInfo.setPlateImgUrl(str);
			String unixtime = json.getString("create_time");
			String time = DateUtils.getDateStringFromSeconds(Long
					.parseLong(unixtime));
			vechileInfo.setInputTime(time);
			vechileInfo.setPlate(json.getString("plate"));
			vechileInfo.setDescribe(json.getString("comments"));
			vechileInfo.setId(json.getInteger("id"));
			// 显示这些图片
			vechileGrid = vechileInfo.getPhotoList();
			for (int i = 0; i < vechileGrid.length; i++) {
				for (int b = 0; b < vechileInfo.getPlateImgUrl().length; b++) {
					if (i == b) {
						vechileGrid[i].setPhoto(vechileInfo.getPlateImgUrl()[b]);
					}
				}
			}
			fillVechileGrid();// 将信息显示到界面上面
			// After a record loads, hide the plate input controls so it cannot be re-entered.
			rl_button.setVisibility(View.GONE);
			tv_add_photo.setVisibility(View.GONE);
			bt_next.setVisibility(View.GONE);
			mTitleBar.showNextButton(false);
			mGridAdapter.notifyDataSetChanged();
		} else {
			return;
		}
	}

	@Subscriber(tag = REQUEST_IMAGE_PATH)
	public void onRequestImageFinish(JSONObject result) {
		// The event carries the slot, the path and, for slot 0, the plate and description.
		index = result.getIntValue("Locationpath");// 获取内存中图片再数组中的位置
		path = result.getString("recogPicPath");// 获取图片的路径
		System.out.println("得到圖片的路徑" + path);
		String plate = result.getString("plate");
		String describe = result.getString("describe");
		// Plate and description are taken only from a slot 0 event that has both; other slots just
		// set their photo.
		if (plate != null && describe != null && index == 0) {
			CarNum = plate;
			miaoshu = describe;
		}
		// index must lie within vechileGrid.
		vechileGrid[index].setPhoto(path);
		mGridAdapter.notifyDataSetChanged();
		// 移除粘性事件，只执行一次
		getEventBus().removeStickyEvent(JSONObject.class, REQUEST_IMAGE_PATH);
	}

	/**
	 * Needs vechileInfo to be non-null: copies its plate, description and id into fields, locks
	 * the plate field and reloads the adapter from vechileGrid.
	 */
	private void fillVechileGrid() {
		mGridAdapter.clear();
		CarNum = vechileInfo.getPlate();
		miaoshu = vechileInfo.getDescribe();
		ilistId = vechileInfo.getId();
		et_input_plate.setText(CarNum);
		et_input_plate.setEnabled(false);// 不能修改
		mGridAdapter.addAll(vechileGrid);
		mGridAdapter.notifyDataSetChanged();
	}

	public void SearchCar(String plate) {
		Map<String, String> params = new HashMap<>();
		params.put("plate", plate);
		HttpMethod method = new HttpMethod(
				"http://test.example/deviceInterface/device/devicess.do?reqCode=selectDevice",
				params);
		// The answer goes to the SearchResult overloads tagged "URL_VECHILE_SELFILTER".
		mHttpPublisher.sendRequest(method, "URL_VECHILE_SELFILTER");
	}

	// 查询结果为空说明车牌号码没有入库
	@Subscriber(tag = "URL_VECHILE_SELFILTER")
	private void SearchResult(HttpMethod httpMethod) {
		if (httpMethod.data().getString("errCode").equals("0")) {
			JSONArray jsonArr = httpMethod.data().getJSONArray("entity");
			if (jsonArr.isEmpty()) {
				Intent intent = new Intent(VechileInfoActivity.this,
						VechileTakePhotoActivity.class);
				intent.putExtra("plateNum", plateNum);
				startActivity(intent);
			} else {
				toastMsg("您输入的车辆信息已存在,请重新输入");
				et_input_plate.setText("");
				return;
			}
		} else {
			return;
		}
	}

	@Subscriber(tag = "URL_VECHILE_SELFILTER")
	private void SearchResult(VolleyError error) {
		toastMsg("访问网络异常,请重试");
		bt_next.setEnabled(true);
	}

	/**
	 * Compiles the pattern on each call; matches() needs the whole string to fit, not just a part.
	 */
	public static boolean match(String regex, String str) {
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(str);
		return matcher.matches();
	}

	private void initVechileGrid() {
		// The view layout is used only when a record was passed in, the add layout otherwise.
		int layoutId = R.layout.grid_item_vechile_info;
		if (vechileInfo == null) {
			layoutId = R.layout.grid_item_vechile_add;
		}
		mGridAdapter = new ListAdapter<VechileGrid>(this, layoutId) {
			@Override
			protected void onPaint(View convertView,
					final VechileGrid data, final int position) {
				TextView tv = findViewById(convertView,
						R.id.vechile_grid_title, TextView.class);
				tv.setText(data.getTitle());
				ImageView iv = findViewById(convertView,
						R.id.vechile_grid_add, ImageView.class);
				// View mode only for a saved record (non-zero id) with data loaded; otherwise
				// cells show the add icon, disabled and not clickable.
				if (id != 0 && vechileInfo != null) {
					View addPhoto = findViewById(convertView,
							R.id.vechile_grid_image, View.class);
					addPhoto.setVisibility(View.GONE);
					if (data.getPhoto() == null) {
						mImageProvider.loadImage(iv, data.getPhoto());
					}
					// Network photos go through ImageProvider; local paths are decoded from file
					// on every paint of the cell.
					if (data.isNetwork()) {// 如果是网络图片
						mImageProvider.loadImage(iv, data.getPhoto());
					} else {
						Bitmap bm;// 加载本地图片
						bm = getLocalBitmap(data.getPhoto());
						System.out.println("uhuhkjhkjjjjjjjjjjjjjjjjjjjjjj"
								+ data.getPhoto());
						iv.setImageBitmap(bm);
					}
					// Each painted cell also locks the plate field and hides the input controls.
					et_input_plate.setText(CarNum);
					et_input_plate.setEnabled(false);
					rl_button.setVisibility(View.GONE);
					tv_add_photo.setVisibility(View.GONE);
					bt_next.setVisibility(View.GONE);
					// Tapping a photo opens the photo screen at that slot.
					iv.setOnClickListener(new View.OnClickListener() {// 设置图片监听
								@Override
								public void onClick(View v) {
									showVechilePhotoActivity(data.getPhoto(),
											position, data);
								}
							});
				} else {
					rl_button.setVisibility(View.VISIBLE);
					tv_add_photo.setVisibility(View.VISIBLE);
					bt_next.setVisibility(View.VISIBLE);
					iv.setVisibility(View.VISIBLE);
					iv.setClickable(false);
					iv.setEnabled(false);
					View vAdd = convertView
							.findViewById(R.id.vechile_grid_image);
					vAdd.setVisibility(View.VISIBLE);
					vAdd.setEnabled(false);
					vAdd.setClickable(false);
				}
			}
		};
		mGridView.setAdapter(mGridAdapter);
	}

	protected void showVechilePhotoActivity(String url, int position,
			VechileGrid data) {
		// Passes every slot's path, plus the tapped position, record, title, plate, description
		// and list id.
		String urls[] = new String[vechileGrid.length];
		for (int i = 0; i < vechileGrid.length; i++) {
			urls[i] = vechileGrid[i].getPhoto();
		}
		Intent intent = new Intent(VechileInfoActivity.this,
				VechileSelectPhotoActivity.class);
		intent.putExtra("imgurl", urls);
		intent.putExtra("WEIZHI", position);
		intent.putExtra("vechileInfo", vechileInfo);
		intent.putExtra("title", data.getTitle());
		intent.putExtra("CARNUM", CarNum);
		intent.putExtra("MIAOSHU", miaoshu);
		intent.putExtra("LISTID", ilistId);

		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only REQUEST_CODE_PHOTO results are handled; others are ignored.
		switch (requestCode) {
		case REQUEST_CODE_PHOTO:
			String photoPath = data.getStringExtra("photoPath");
			// -1 is the value when the extra is absent.
			int photoIndex = data.getIntExtra("photoIndex", -1);
			plate = data.getStringExtra("plate");// 车牌号码
			String desc = data.getStringExtra("describe");// 车辆描述
			// Plate and description are accepted only for slot 0, when that slot holds a network
			// photo and both values came back; the title then shows the plate.
			if (vechileGrid[photoIndex].isNetwork && plate != null
					&& desc != null && photoIndex == 0) {
				CarNum = plate;
				miaoshu = desc;
				mTitleBar.setTitle(CarNum + "的车辆图片");
			}
			vechileGrid[photoIndex].setPhoto(photoPath);
			mGridAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	@Subscriber
	protected void onResumesFlush(String[] imgUrl) {
		for (int i = 0; i < imgUrl.length; i++) {
			vechileGrid[i].setPhoto(imgUrl[i]);
		}
		fillVechileGrid();
	}
}
