/*
 * Shows one plate photo, whose path arrives as the "selectupdate" extra, next to an editable plate
 * prefix and suffix, and lets the user replace the photo from the camera or a gallery. onCreate
 * decodes the photo at quarter scale. A click on the photo opens a two-item dialog whose choice
 * starts either the camera (request code 2, writing to a timestamped file kept in pic) or a
 * content picker (request code 1). onActivityResult then decodes the returned image and stores its
 * path in selectupdate. Two text watchers and the prefix dialog show or hide the tvUploading view
 * according to the entered text, and the back arrow hands selectupdate back to the caller as the
 * result.
 */
package com.ixdarel.paizhao;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdarel.android.frame.utils.PhotoUtils;

import java.io.File;

public class SaveMessageActivity extends Activity implements OnClickListener {
	/**
	 * Request code for the camera capture; it differs from CHOOSE_PHOTO (1) so onActivityResult
	 * can tell the two answers apart.
	 */
	private final int SYSTEM_RESULT_CODE = 2;
	/**
	 * Item indexes in the photo-source dialog: 0 for the camera, 1 for the gallery, which also
	 * serves as the gallery request code.
	 */
	private static final int TAKE_PHOTO = 0;
	private static final int CHOOSE_PHOTO = 1;

	/**
	 * Replaced by a new builder each time a dialog is needed; only the latest one is kept.
	 */
	AlertDialog.Builder builder;
	TextView tv_voiture_plate_prefix2;
	/**
	 * Created on the first prefix tap and reused for every later tap.
	 */
	private LicensePlateSelectorDialog plate_dialog;
	/**
	 * Path of the photo now shown; starts as the incoming extra and is replaced by each successful
	 * camera or gallery result.
	 */
	String selectupdate;
	/**
	 * Output file given to the camera; set before the capture starts, saved across recreation and
	 * read back in onActivityResult.
	 */
	private String pic;
	/**
	 * Root of external storage; camera files go under its wintoneimage folder.
	 */
	public static final String PATH = Environment.getExternalStorageDirectory()
			.toString();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature (Window.FEATURE_NO_TITLE );
		setContentView(R.layout.activity_savemessage);
		// A camera started before the screen was recreated writes to the path kept then.
		if (savedInstanceState != null) {
			pic = savedInstanceState.getString("pic");
		}
		ImageView iv_actionbar_left = (ImageView) findViewById(R.id.iv_actionbar_left);
		iv_actionbar_left.setVisibility(View.VISIBLE);
		iv_actionbar_left.setOnClickListener(this);
		TextView tv_actionbar_title = (TextView) findViewById(R.id.tv_actionbar_title);
		tv_actionbar_title.setText(R.string.carnum);
		tv_voiture_plate_prefix2 = (TextView) findViewById(R.id.tv_voiture_plate_prefix2);
		tv_voiture_plate_prefix2.setOnClickListener(this);
		EditText et_voiture_plate_suffix2 = (EditText) findViewById(R.id.et_voiture_plate_suffix2);
		// Set before the watcher is attached, so this starting text does not trigger it.
		et_voiture_plate_suffix2.setText("46544");
		et_voiture_plate_suffix2.addTextChangedListener(mTextWatcher);
		EditText etcar2=(EditText) findViewById(R.id.etcar2);
		etcar2.addTextChangedListener(mTextWatcher1);

		Intent backAdd = getIntent();
		// The caller must supply this extra, since new File below throws on a null path.
		selectupdate = backAdd.getStringExtra("selectupdate");

		ImageView ivcarnum2 = (ImageView) findViewById(R.id.ivcarnum2);
		// The photo and its click listener are set only when the file exists, so a missing file
		// leaves the image without the source dialog.
		File mFile = new File(selectupdate);
		if (mFile.exists()) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPurgeable = true;
			// inSampleSize 4 decodes a quarter of the width and height, e.g. a 4000x3000 photo
			// becomes 1000x750, about a sixteenth of the pixels.
			options.inSampleSize = 4;
			Bitmap bitmap = BitmapFactory.decodeFile(selectupdate, options);

			ivcarnum2.setImageBitmap(bitmap);
			ivcarnum2.setOnClickListener(this);
		}

	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("pic", pic);
	}

	/**
	 * Watches the suffix field; onTextChanged keeps the current text in temp, which
	 * afterTextChanged tests for emptiness.
	 */
	TextWatcher mTextWatcher = new TextWatcher() {
		private CharSequence temp;
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			temp = s;

		}



		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		// The expected suffix hides tvUploading; any other non-empty text shows it and empty text
		// hides it.
		public void afterTextChanged(Editable s) {
			EditText et_voiture_plate_suffix2 = (EditText) findViewById(R.id.et_voiture_plate_suffix2);
			String expectedSuffix = "46544656";
			String text = et_voiture_plate_suffix2.getText().toString();
			if (expectedSuffix.equals(text)) {
				TextView tvUploading = (TextView) findViewById(R.id.tvUploading);
				tvUploading.setVisibility(View.GONE);// 不可点继续.
			} else {

				TextView tvUploading = (TextView) findViewById(R.id.tvUploading);
				tvUploading.setVisibility(View.VISIBLE);
				// Each edit installs a new listener, replacing the earlier one; a tap shows a
				// dialog titled with the success message.
				tvUploading.setOnClickListener(new OnClickListener() {
					public void onClick(View view) {
						builder = new android.app.AlertDialog.Builder(
								SaveMessageActivity.this);

						builder.setTitle("上传成功!");
						builder.create().show();

						builder.create().show();

					}
				});
			}
			// Runs after the branch above, so the empty case is settled here: e.g. "" is first
			// made visible above and then hidden here, while "465" stays visible.
			if (temp.length() > 0 && !expectedSuffix.equals(text)) {
				TextView tvUploading = (TextView) findViewById(R.id.tvUploading);
				tvUploading.setVisibility(View.VISIBLE);
				tvUploading.setOnClickListener(new OnClickListener() {
					public void onClick(View view) {
						builder = new android.app.AlertDialog.Builder(
								SaveMessageActivity.this);

						builder.setTitle("上传成功!");
						builder.create().show();

					}
				});

			} else if (temp.length() <= 0) {
				TextView tvUploading = (TextView) findViewById(R.id.tvUploading);
				tvUploading.setVisibility(View.GONE);
			}
		}

	};

	/**
	 * Watches the etcar2 field: any text shows tvUploading and empty text hides it. Both watchers
	 * drive the same view, so the field edited last decides its visibility.
	 */
	TextWatcher mTextWatcher1 = new TextWatcher() {
		private CharSequence temp;

		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
			temp = s;

		}



		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {

		}

		public void afterTextChanged(Editable s) {

			if (temp.length() > 0) {
				TextView tvUploading = (TextView) findViewById(R.id.tvUploading);
				tvUploading.setVisibility(View.VISIBLE);
				tvUploading.setOnClickListener(new OnClickListener() {
					public void onClick(View view) {
						builder = new android.app.AlertDialog.Builder(
								SaveMessageActivity.this);

						builder.setTitle("上传成功!");
						builder.create().show();

					}
				});

			} else if (temp.length() <= 0) {
				TextView tvUploading = (TextView) findViewById(R.id.tvUploading);
				tvUploading.setVisibility(View.GONE);
			}

		}

	};
	/**
	 * Handles clicks by view id for the views registered with this activity as their listener.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_actionbar_left:
			Intent goBack = new Intent();
			goBack.putExtra("backpath", selectupdate);
			// Goes back to the AddActivity that opened it, with the photo it shows as "backpath".
			setResult(RESULT_OK, goBack);
			finish();
			break;
		case R.id.tv_voiture_plate_prefix2:
			// Opens the plate-prefix selector.
			selectLicensePlage();
			break;
			case R.id.tvUploading:
				builder = new android.app.AlertDialog.Builder(
						SaveMessageActivity.this);

				builder.setTitle("上传成功!");
				builder.create().show();

				break;
		case R.id.ivcarnum2:

			// The tapped item's index arrives as which and is matched against TAKE_PHOTO and
			// CHOOSE_PHOTO.
			builder = new android.app.AlertDialog.Builder(
					SaveMessageActivity.this);

			builder.setNegativeButton("取消", null);
			builder.setItems(new String[] { "拍照", "从图库中选择" },
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							// 拍照
							case TAKE_PHOTO:

								Intent sysCameraIntent = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								Environment.getExternalStorageState();

								String sdDirString = PATH + "/wintoneimage";
								// The camera app writes only into a folder that exists.
								new File(sdDirString).mkdirs();

								// The millisecond timestamp gives each capture its own file name,
								// of the form plateid<millis>.jpg.
								long datetime = System.currentTimeMillis();
								// Assigned before the camera starts so that onActivityResult reads
								// this same path.
								pic = sdDirString + "/plateid" + datetime
										+ ".jpg";
								sysCameraIntent.putExtra(
										MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(new File(pic)));
								startActivityForResult(sysCameraIntent,
										SYSTEM_RESULT_CODE);
								break;
							// 从图库选择
							case CHOOSE_PHOTO:
								Intent openAlbumIntent = new Intent(
										Intent.ACTION_GET_CONTENT);
								// Any image type is accepted; the answer comes back with request
								// code 1.
								openAlbumIntent.setType("image/*");
								startActivityForResult(openAlbumIntent,
										CHOOSE_PHOTO); // 打开相册

								break;
							default:
								break;
							}
						}
					});
			builder.create().show();

			break;

		}

	}

	/**
	 * Builds the prefix dialog once, seeds it from the label's first two characters and shows it
	 * unless it is already showing. Its listener copies the chosen prefix into the label on OK,
	 * and any button dismisses the dialog.
	 */
	private void selectLicensePlage() {
		if (plate_dialog == null) {
			plate_dialog = new LicensePlateSelectorDialog(this,
					new OnClickListener() {
						public void onClick(View v) {
							// Only OK copies the chosen plate; other buttons just close the
							// dialog.
							if (v.getId() == R.id.button_ok) {
								tv_voiture_plate_prefix2.setText(plate_dialog
										.getLicensePlate());
								String shenfen = tv_voiture_plate_prefix2
										.getText().toString();
								String shi = "湘A";
								// The fixed prefix hides tvUploading; any other prefix shows it
								// with a listener that shows the success dialog and then hides the
								// view.
								if (shenfen.equals(shi)) {
									TextView tvUploading = (TextView) findViewById(R.id.tvUploading);
									tvUploading.setVisibility(View.GONE);// 不可点继续.
								} else {
									TextView tvUploading = (TextView) findViewById(R.id.tvUploading);
									tvUploading.setVisibility(View.VISIBLE);
									tvUploading
											.setOnClickListener(new OnClickListener() {
												public void onClick(View view) {
													builder = new android.app.AlertDialog.Builder(
															SaveMessageActivity.this);
													builder.setTitle("上传成功!");
													builder.create().show();
													TextView tvUploading = (TextView) findViewById(R.id.tvUploading);
													tvUploading
															.setVisibility(View.GONE);

												}
											});
								}
							}
							plate_dialog.dismiss();
						}
					});

			// The label must hold at least two characters here, since charAt(1) is read.
			String plate = tv_voiture_plate_prefix2.getText().toString();
			if (plate != null) {
				plate_dialog.setPlateAddress(plate.charAt(0) + "");
				plate_dialog.setPlateChar(plate.charAt(1) + "");
			}
		}

		// Tapping the label again while the dialog is open does not show it a second time.
		if (!plate_dialog.isShowing()) {
			plate_dialog.show();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (SYSTEM_RESULT_CODE == requestCode) {
			if (resultCode == Activity.RESULT_OK) {
				ImageView ivcarnum2 = (ImageView) findViewById(R.id.ivcarnum2);
				File mFile = new File(pic);
				// A cancelled or failed capture may leave no file; the photo and selectupdate then
				// stay as they were.
				if (mFile.exists()) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inPurgeable = true;
					options.inSampleSize = 4;
					Bitmap bitmap = BitmapFactory.decodeFile(pic, options);

					ivcarnum2.setImageBitmap(bitmap);
					// Updating selectupdate makes the back arrow return the new photo.
					selectupdate = pic;
				}

			}
		} else if (CHOOSE_PHOTO == requestCode && resultCode == Activity.RESULT_OK) {
			ImageView ivcarnum2 = (ImageView) findViewById(R.id.ivcarnum2);
			// A pick that gives no file path leaves the photo as it was.
			String picked = PhotoUtils.getImageAbsolutePath(this, data.getData());
			if (picked != null) {
				selectupdate = picked;
				// The gallery image is decoded at full size, unlike the camera branch, which
				// samples by 4.
				ivcarnum2.setImageBitmap(BitmapFactory.decodeFile(selectupdate));
			}
		}
	}
};
