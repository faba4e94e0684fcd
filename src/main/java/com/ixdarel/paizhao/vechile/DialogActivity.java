/*
 * Modal dialog that collects a license plate (a prefix picked in a selector plus a typed suffix)
 * and a vehicle description, checks the plate's format, then asks the server whether that vehicle
 * already exists. show wires the buttons, puts any stored values into the views and registers on
 * the default EventBus; dismiss unregisters, so the server reply is received only while the dialog
 * is open. The confirm button leads to SearchCar, whose reply comes back through the bus to
 * SearchResult or SearchResultFail. The outcome reaches other code as 0 (cancel) or 1 (new plate)
 * posted under the "DialogBitmap" tag.
 */
package com.ixdarel.paizhao.vechile;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdarel.android.frame.publisher.HttpMethod;
import com.ixdarel.android.frame.publisher.HttpPublisher;
import com.ixdarel.paizhao.LicensePlateSelectorDialog;
import com.ixdarel.paizhao.R;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

//用于弹出对话框，检测输入的车牌号码是否输入
public class DialogActivity extends Dialog
{
	private Context mContext;
	private VechileAddPhotoActivity.ImageAdapter adapter;
	EventBus mEventBus = EventBus.getDefault();
	private int position;
	private HttpPublisher mHttpPublisher = new HttpPublisher();
	Button positiveButton;
	Button negativeButton;

	private Button takePhoto;
	private int isEquails = 0;
	private SurfaceView surfaceView;
	private String url;
	private Bitmap bitmapPhoto;
	private ImageView surfaceView_img;
	String[] savePhoto = new String[12];
	private Camera camera;
	private Bitmap cache,carmera_cache;
	private LicensePlateSelectorDialog plate_dialog; //车牌号前缀的选择器
    String plate;
    String carNum;
    String message;
    TextView tv_voiture_plate_prefix1;
    EditText et_voiture_plate_suffix1 ,etcar1;
	private View.OnClickListener mClickListerer;
	public void setButtonClickListener(View.OnClickListener mClickListener){
		this.mClickListerer = mClickListener;
	}
	public DialogActivity(Context context)
	{
		super(context);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Not cancelable, so Back or an outside tap does not close it; the cancel button closes it
		// through dismiss.
		setCancelable(false);
		setContentView(R.layout.dialog_car_message);
		mHttpPublisher = HttpPublisher.getInstance();
		mHttpPublisher.initialize(mContext);
		tv_voiture_plate_prefix1 = (TextView) findViewById(R.id.tv_voiture_plate_prefix1);
		et_voiture_plate_suffix1 = (EditText) findViewById(R.id.et_voiture_plate_suffix1);
		// Values set before the first show stay; only unset ones come from the fields.
		if (carNum == null) carNum = et_voiture_plate_suffix1.getText().toString();
		etcar1 = (EditText) findViewById(R.id.etcar1);
		if (message == null) message = etcar1.getText().toString();
		plateNumber=plate+carNum;
		// One character from the CJK ideograph range, one uppercase letter, then exactly five of
		// A-Z, digits or underscore: prefix "京A" plus suffix "12345" gives "京A12345", which
		// matches; a six-character suffix makes eight characters and fails.
		regex="[\u4e00-\u9fa5]{1}[A-Z]{1}[A-Z_0-9]{5}";
		positiveButton=(Button) findViewById(R.id.positiveButton);
		negativeButton=(Button) findViewById(R.id.negativeButton);
	}

	@Override
	public void show()
	{
		super.show();
		mEventBus.register(this);
		//点击车牌前缀时弹出车牌选择器
		tv_voiture_plate_prefix1.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				selectLicensePlage();
			}
		});
		//设置车牌号
		if(plate!=null&&!TextUtils.isEmpty(plate))
		{
			tv_voiture_plate_prefix1.setText(plate);
		}
		//设置车牌后面的数字
		if(carNum!=null&&!TextUtils.isEmpty(carNum))
		{
			et_voiture_plate_suffix1.setText(carNum);
		}
		//设置车辆描述信息
		if(message!=null&&!TextUtils.isEmpty(message))
		{
			etcar1.setText(message);
		}
		
		
		
		positiveButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				plate = tv_voiture_plate_prefix1.getText().toString();
				carNum = et_voiture_plate_suffix1.getText().toString();
				// The suffix is upper-cased and written back so the field shows what is validated,
				// e.g. "a1234" becomes "A1234".
				carNum = carNum.toUpperCase();
				et_voiture_plate_suffix1.setText(carNum);
				System.out.println("///////////////////"+carNum);
				message=etcar1.getText().toString();
				plateNumber=plate+carNum;
				if(carNum!=null&&!TextUtils.isEmpty(carNum))
				{
					// Only a minimum of five is checked here; the regex then fixes the total at
					// seven characters, so longer suffixes fail there and are cleared.
					if(carNum.length()<5)
					{
						Toast.makeText(mContext, "请输入5位车牌号码", Toast.LENGTH_SHORT).show();
					}
					else
					{
						if(match(regex, plateNumber))
						{
							SearchCar(plateNumber);
						}
						else
						{
							Toast.makeText(mContext, "您输入的车牌号格式不正确！", Toast.LENGTH_SHORT).show();
							et_voiture_plate_suffix1.setText("");
						}
						
					}
				
				}	
				else
				{
					Toast.makeText(mContext, "请输入您的车牌号码", Toast.LENGTH_SHORT).show();
				 }
			}
		});
		negativeButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				mEventBus.post(0,"DialogBitmap");
				dismiss();
			}

			
		});
	}
	//调用车牌选择器
	private void selectLicensePlage()
	{
		// The picker is built once and reused; it is seeded from the current prefix only when
		// first built, taking its first two characters as region and letter, so the prefix view
		// must hold at least two characters then.
		if (plate_dialog == null)
		{
			plate_dialog = new LicensePlateSelectorDialog(mContext, new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// Only the OK button copies the picked prefix into the view; any button closes
					// the picker.
					if (v.getId() == R.id.button_ok)
					{
						tv_voiture_plate_prefix1.setText(plate_dialog.getLicensePlate());
					}
					plate_dialog.dismiss();
				}
			});
			plate = tv_voiture_plate_prefix1.getText().toString();
			if (plate != null)
			{
				plate_dialog.setPlateAddress(plate.charAt(0) + "");
				plate_dialog.setPlateChar(plate.charAt(1) + "");
			}

		}
		if (!plate_dialog.isShowing())
		{
			plate_dialog.show();
		}
	}
	@Override
	public void dismiss()
	{
		super.dismiss();
		mEventBus.unregister(this);
	}
	String regex;
	String plateNumber;
	/**
	 * @param regex 正则表达式
	 * @param plateNumber 车牌号
	 * @return 是否匹配
	 */
	public static boolean match(String regex,String plateNumber)
	{
		// 创建 Pattern 对象
        Pattern pattern = Pattern.compile(regex);              
        // 现在创建 matcher 对象
        Matcher matcher = pattern.matcher(plateNumber);
        return matcher.matches();
        
	}
	
	//查询车辆是否已经存在
	public void SearchCar(String plate)
	{
		// The plate goes as a JSON object {"plate": ...} in one "param" form field; the reply is
		// published on the bus under the "URL_VECHILE_SELFILTER" tag that both handlers below
		// listen on.
		Map<String, String> map = new HashMap<String, String>();
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("plate", plate);
		map.put("param", jsonObj.toJSONString());
		HttpMethod method = new HttpMethod("http://test.example/scInterface/sc/devicess.do?reqCode=selectDevice", map);
		mHttpPublisher.sendRequest(method, "URL_VECHILE_SELFILTER");

	}
	
	//查询 做出相应操作
	@Subscriber(tag = "URL_VECHILE_SELFILTER")
	private void SearchResult(HttpMethod httpMethod)
	{
		// Both handlers share the tag and are told apart by the posted object's type: HttpMethod
		// for a reply, VolleyError for a failure. A reply whose errCode is not "0" ends here with
		// no message.
		if(httpMethod.data().getString("errCode").equals("0"))
		{
			JSONArray jsonArr = httpMethod.data().getJSONArray("entity");		
			// An empty entity list means the plate is not on record, so the dialog reports 1 and
			// keeps the current field values; a non-empty list rejects the plate and clears the
			// suffix.
			if(jsonArr.isEmpty())
			{
				//当车辆不存在时，发事件让外部接收
				mEventBus.post(1,"DialogBitmap");
				plate = tv_voiture_plate_prefix1.getText().toString();
				carNum = et_voiture_plate_suffix1.getText().toString();
				message=etcar1.getText().toString();
				plateNumber=plate+carNum;
			}
			else
			{
				Toast.makeText(mContext, "您输入的车辆信息已存在,请重新输入", Toast.LENGTH_SHORT).show();
				et_voiture_plate_suffix1.setText("");
			}	
		}
	}
	
	@Subscriber(tag = "URL_VECHILE_SELFILTER")
	private void SearchResultFail(VolleyError e)
	{
		Toast.makeText(mContext, "您与服务器已断开,请重试", Toast.LENGTH_SHORT).show();
	}
	
	//获取车牌号
	public String getPlate()
	{
		// Getters read the views directly, so they need the dialog to have been created and return
		// the current text, confirmed or not.
		return tv_voiture_plate_prefix1.getText().toString();
	}
	//获取车牌号后面的数字
	public String getCarNum()
	{
		return et_voiture_plate_suffix1.getText().toString();
	}
	//获取车牌号描述信息
	public String getMessage()
	{
		return  etcar1.getText().toString();
	}
	//设置车牌号
	public void setPlate(String plate)
	{
		this.plate = plate;

		// Before the dialog shows, the views may not exist yet, so the value is only stored and
		// show puts it into the view.
		if (isShowing())
		{
			tv_voiture_plate_prefix1.setText(plate);
		}
	}
	//设置车牌号后面的数字
	public void setCarNum(String carNum)
	{
		this.carNum = carNum;
		if (isShowing())
		{
			et_voiture_plate_suffix1.setText(carNum);
		}
	}
	//设置车辆描述信息
	public void setMessage(String message)
	{
		this.message = message;

		if (isShowing())
		{
			etcar1.setText(message);
		}
	}

}
