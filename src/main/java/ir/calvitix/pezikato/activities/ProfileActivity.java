/*
 * Shows the signed-in user's stored profile and lets them edit it, change the profile picture from
 * the camera or the gallery, and log out. loadUserData copies the locally stored User into the
 * header views. The edit dialog sends its fields through DataHelper.setprofile; on status 1 it
 * calls updateGeneralInfo, rebuilds the User from the response, saves it and reloads the views. A
 * picked picture is decoded, recompressed, scaled to 800x800, rotated by its EXIF orientation and
 * written by saveBitmap, which points attachCameraBmpFile at the written file so that
 * setUserProfileImage can upload that path. The static selectedUserImage carries the last picked
 * picture across instances until logout, and loadUserData prefers it over downloading the server
 * image.
 */
package ir.calvitix.pezikato.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog;
import com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar;

import ir.calvitix.myutils.utils.Response;
import ir.calvitix.myutils.utils.Statics;
import ir.calvitix.myutils.utils.WaitingDialog;
import ir.calvitix.myutils.utils.YesNoDialog;
import ir.calvitix.myutils.view.MyEditText;
import ir.calvitix.pezikato.R;
import ir.calvitix.pezikato.models.User;
import ir.calvitix.pezikato.utils.DataHelper;
import ir.calvitix.pezikato.utils.JDF;
import ir.calvitix.pezikato.utils.Utils;
import ir.calvitix.pezikato.view.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;

import pl.aprilapps.easyphotopicker.DefaultCallback;
import pl.aprilapps.easyphotopicker.EasyImage;

public class ProfileActivity extends AppCompatActivity {
    /**
     * Set by both picture paths and cleared at logout; while it is null, loadUserData downloads
     * the server image instead.
     */
    public static Bitmap selectedUserImage;
    TextView name, mobile, email, sex, birthDate;
    Button logoutBtn;
    public CircleImageView imageViewUser;
    public ImageView changeUserImg;
    WaitingDialog waiting;
    Context context;
    boolean isUserInsurance = false, isUserCenter = false, isInsuranceUser = false,
            isCenterUser = false, isprofile = false;
    /**
     * Starts as the camera's own file and is then replaced by saveBitmap with the "_2.jpg" file it
     * writes; both upload calls read their path from this field.
     */
    File attachCameraBmpFile = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        // Must be set before the WaitingDialog is built and before loadUserData, since both use
        // context.
        context = this;
        imageViewUser = (CircleImageView) findViewById(R.id.imageViewUser);
        name = (TextView) findViewById(R.id.name);
        mobile = (TextView) findViewById(R.id.mobile);
        email = (TextView) findViewById(R.id.email);
        sex = (TextView) findViewById(R.id.sex);
        birthDate = (TextView) findViewById(R.id.birthDate);
        logoutBtn = (Button) findViewById(R.id.logoutBtn);
        changeUserImg = (ImageView) findViewById(R.id.changeUserImg);
        Utils.textViewProfile.setTextColor(Color.parseColor("#ffffff"));
        waiting = new WaitingDialog().build(context, "لطفا منتظر بمانید...");

        // Runs only after every header view is bound, because it writes into all of them.
        loadUserData();

        changeUserImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The yes and no buttons of a yes/no dialog are reused as the two source choices:
                // yes is the camera and no is the gallery.
                final YesNoDialog dial = new YesNoDialog().build(context).setCancelable(true).
                        setQuestion("انتخاب تصویر از :");
                dial.setYesBtnDrawable(context.getResources().getDrawable(R.drawable.img_camera_24));
                dial.setNoBtnDrawable(context.getResources().getDrawable(R.drawable.img_gallery_24));
                dial.setYes("دوربین", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dial.hide();
                        // The camera result comes back through EasyImage with a request code other
                        // than 1001, so onActivityResult handles it in its else branch.
                        EasyImage.openCamera(ProfileActivity.this, 0);
                    }
                });
                dial.setNo("گالری", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dial.hide();
                        Intent intent = new Intent(Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        // Request code 1001 is the value onActivityResult checks to take the
                        // gallery branch.
                        startActivityForResult(intent, 1001);
                    }
                });
                dial.show();
            }
        });

        Button myButton = (Button) findViewById(R.id.myButton);
        myButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on every click, so its fields are filled again from the
                // stored User each time it opens.
                final Dialog dial = Statics.getCleanDialog(context, R.layout.dialog_edit_profile);
                dial.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dial.hide();
                    }
                });

                // This local birthDate button hides the field of the same name; its text is both
                // the placeholder label and the date that gets sent.
                final Button birthDate = (Button) dial.findViewById(R.id.birthDate);
                final Button okBtn = (Button) dial.findViewById(R.id.okBtn);
                final MyEditText firstName = (MyEditText) dial.findViewById(R.id.firstName);
                final MyEditText lastName = (MyEditText) dial.findViewById(R.id.lastName);
                final RadioButton sexMale = (RadioButton) dial.findViewById(R.id.sexMale);
                final RadioButton sexFemale = (RadioButton) dial.findViewById(R.id.sexFemale);
                final MyEditText email = (MyEditText) dial.findViewById(R.id.email);

                User user = User.getUserData(context);

                if (Utils.isNotNull(user.getBirthday()))
                    birthDate.setText(user.getBirthday());
                if (Utils.isNotNull(user.getFirst_name()))
                    firstName.setText(user.getFirst_name());
                if (Utils.isNotNull(user.getLast_name()))
                    lastName.setText(user.getLast_name());
                if (Utils.isNotNull(user.getMail()))
                    email.setText(user.getMail());
                if (Utils.isNotNull(user.getSex())) {
                    // Gender is coded as "0" for male and anything else for female, the same
                    // coding sent at setprofile and shown by loadUserData.
                    if (user.getSex().equals("0"))
                        sexMale.setChecked(true);
                    else
                        sexFemale.setChecked(true);
                }

                sexMale.setTypeface(Statics.getDefaultFont(context));
                sexFemale.setTypeface(Statics.getDefaultFont(context));

                okBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Checks run in order, and the first one that fails shows its toast and
                        // stops. The birth date counts as unset only while the button still shows
                        // its placeholder label, so a birthday prefilled from the stored User
                        // passes.
                        if (firstName.getText().length() == 0)
                            Toast.makeText(context, "لطفا نام خود را وارد نمایید", Toast.LENGTH_SHORT).show();
                        else if (lastName.getText().length() == 0)
                            Toast.makeText(context, "لطفا نام خانوادگی خود را وارد نمایید", Toast.LENGTH_SHORT).show();
                        else if (sexMale.isChecked() == false && sexFemale.isChecked() == false)
                            Toast.makeText(context, "لطفا جنسیت خود را انتخاب نمایید", Toast.LENGTH_SHORT).show();
                        else if (birthDate.getText().toString().equals("تاریخ تولد"))
                            Toast.makeText(context, "لطفا تاریخ تولد خود را انتخاب نمایید", Toast.LENGTH_SHORT).show();
                        else {
                            // The stored mobile and password go along with the edited fields. The
                            // email is read with getTextLatin, gender as "0" or "1", and the birth
                            // date as the Jalali text on the button.
                            DataHelper.setprofile(context, User.getUserData(context).getMobile(), User.getUserData(context).getPassword(),
                                    firstName.getText().toString(), lastName.getText().toString(),
                                    email.getTextLatin().toString(), sexMale.isChecked() ? "0" : "1",
                                    birthDate.getText().toString(),
                                    new DataHelper.onDataGot() {
                                        @Override
                                        public void onPreDataGet() {
                                            waiting.show();
                                        }

                                        @Override
                                        public void onDataGet(Response response) {
                                            try {

                                                // Only status 1 counts as success; any other status
                                                // hides the waiting dialog and shows an error toast.
                                                if (response.getData() != null && response.getData().getInt("status") == 1) {
                                                    // Fetches the profile again so that the stored User
                                                    // matches what the server now holds.
                                                    DataHelper.updateGeneralInfo(context, new DataHelper.onDataGot() {
                                                        @Override
                                                        public void onPreDataGet() {
                                                        }

                                                        @Override
                                                        public void onDataGet(Response response) {
                                                            try {
                                                                User user = User.getUserData(context);
                                                                // The password is carried over from the stored User
                                                                // because every other field of the new User comes
                                                                // from the userProfile object in the response.
                                                                String password = user.getPassword();
                                                                user = new User(response.getData().getJSONObject("data").getJSONObject("userProfile").getInt("id"),
                                                                        response.getData().getJSONObject("data").getJSONObject("userProfile").getString("img_url"),
                                                                        response.getData().getJSONObject("data").getJSONObject("userProfile").getString("f_name"),
                                                                        response.getData().getJSONObject("data").getJSONObject("userProfile").getString("l_name"),
                                                                        response.getData().getJSONObject("data").getJSONObject("userProfile").getString("mobile"),
                                                                        password,
                                                                        response.getData().getJSONObject("data").getJSONObject("userProfile").getString("email"),
                                                                        response.getData().getJSONObject("data").getJSONObject("userProfile").getString("gender"),
                                                                        response.getData().getJSONObject("data").getJSONObject("userProfile").getString("birthday"));
                                                                user.saveUserData(context);
                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                            }
                                                            // Runs even when parsing failed, so the screen then
                                                            // shows whatever the stored User still holds.
                                                            loadUserData();
                                                            dial.hide();
                                                            waiting.hide();
                                                        }
                                                    });
                                                } else {
                                                    waiting.hide();
                                                    Toast.makeText(context, "مشکلی پیش آمده.لطفا دوباره تلاش نمایید", Toast.LENGTH_LONG).show();
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                        }
                    }
                });

                birthDate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The picker opens on today's Persian date.
                        PersianCalendar now = new PersianCalendar();
                        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                                new DatePickerDialog.OnDateSetListener() {
                                    @Override
                                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear,
                                                          int dayOfMonth) {
                                        DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
                                        Date date = new Date();
                                        Calendar calendar = Calendar.getInstance();
                                        // The picker's month is zero-based, so it is raised by one
                                        // for JDF, and the Gregorian month it returns is lowered
                                        // by one for Calendar.MONTH. For example, picking index 5
                                        // of 1370, day 10, calls jalali_to_gregorian(1370, 6, 10).
                                        int[] ints = JDF.jalali_to_gregorian(year, monthOfYear + 1, dayOfMonth);
                                        calendar.set(Calendar.YEAR, ints[0]);
                                        calendar.set(Calendar.MONTH, ints[1] - 1);
                                        calendar.set(Calendar.DAY_OF_MONTH, ints[2]);
                                        Date dateSet = new Date();
                                        dateSet.setTime(calendar.getTimeInMillis());
                                        Log.d("datee", dateFormat.format(date) + "-" + dateFormat.format(dateSet));
                                        Log.d("datee", date.compareTo(dateSet) + ".");
                                        // Only year, month and day were changed, so dateSet keeps
                                        // the current time of day; picking today gives a value
                                        // equal to or a little after date and is rejected, which
                                        // means only past days are accepted.
                                        if (date.compareTo(dateSet) > 0) {
                                            // Stored as Jalali text with no zero padding, for
                                            // example 1370/6/10.
                                            birthDate.setText(year + "/" + (monthOfYear + 1) + "/" + dayOfMonth);
                                        } else
                                            Toast.makeText(context, "تاریخ تولد را اشتباه انتخاب نموده اید!", Toast.LENGTH_LONG).show();
                                    }
                                },
                                now.getPersianYear(),
                                now.getPersianMonth(),
                                now.getPersianDay()
                        );
                        // The picker is shown through the framework fragment manager of the
                        // hosting activity.
                        datePickerDialog.show(((Activity) context).getFragmentManager(), "Datepickerdialog");
                    }
                });
                dial.show();
            }
        });

        logoutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for confirmation before logging out; choosing no only closes the dialog.
                final YesNoDialog dial = new YesNoDialog().build(context);
                dial.setQuestion("آیا مایل به خروج از حساب کاربری خود هستید ؟");
                dial.setYes("بله", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The user is marked as logged out and the taken picture forgotten before the
                        // register screen opens, and this activity is finished so that Back does not return to it.
                        User.setLogedOut(context);
                        selectedUserImage = null;
                        Statics.gotoActivity(context, RootRegisterActivity.class, true);
                        finish();
                    }
                });
                dial.setNo("نه", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dial.hide();
                    }
                });
                dial.show();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent picked) {
        super.onActivityResult(requestCode, resultCode, picked);
        Log.d("picturePath", requestCode + ".");
        // Request 1001 is the gallery pick; every other request code is passed to EasyImage for
        // the camera.
        if (requestCode == 1001) {
            if (resultCode == RESULT_OK && null != picked) {

                // Get the Image from data

                Uri selectedImage = picked.getData();
                // The MediaStore DATA column gives the file path of the picked image, which
                // decodeFile and ExifInterface both need.
                String[] filePathColumn = {MediaStore.Images.Media.DATA};

                // Get the cursor
                Cursor cursor = getContentResolver().query(selectedImage,
                        filePathColumn, null, null, null);
                if (cursor == null || cursor.getCount() < 1) {
                    return;
                }
                // Move to first row
                cursor.moveToFirst();

                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                if (columnIndex < 0) // no column index
                    return;
                String picturePath = cursor.getString(columnIndex);
                cursor.close();
                // String picturePath contains the path of selected Image; without a readable file
                // nothing is uploaded either
                if (picturePath == null)
                    return;

                // The image is re-encoded at JPEG quality 80, decoded again, and then scaled to
                // 800x800 without keeping its aspect ratio, so a 4000x3000 photo is stretched to a
                // square.
                Bitmap bmp = BitmapFactory.decodeFile(picturePath.toString());
                if (bmp == null)
                    return;
                ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
                bmp.compress(Bitmap.CompressFormat.JPEG, 80, bytearrayoutputstream);
                byte[] array = bytearrayoutputstream.toByteArray();
                Bitmap myBitmap = BitmapFactory.decodeByteArray(array, 0, array.length);
                myBitmap = Bitmap.createScaledBitmap(myBitmap, 800, 800, false);
                try {
                    // EXIF is read from the original file because the re-encoded bitmap has none.
                    // Rotating by a multiple of 90 after scaling keeps an 800x800 size, and any
                    // other orientation value leaves the bitmap as it is.
                    ExifInterface exif = new ExifInterface(picturePath);
                    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
                    switch (orientation) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            myBitmap = rotateImage(myBitmap, 90);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            myBitmap = rotateImage(myBitmap, 180);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            myBitmap = rotateImage(myBitmap, 270);
                            break;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failed EXIF read drops the picture entirely rather than keeping it
                    // unrotated.
                    myBitmap = null;
                }
                // selectedUserImage is static, so it outlives this activity instance until log out. loadUserData
                // shows it instead of downloading the server image whenever it is set.
                selectedUserImage = myBitmap;
                // the app folder may not exist yet (the camera path writes beside its own file)
                new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/pezikato").mkdir();
                // saveBitmap writes user_img_2.jpg in the app folder and points
                // attachCameraBmpFile at it, which is the path the delayed upload below sends.
                saveBitmap(myBitmap, new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/pezikato/user_img.jpg"));


                // The upload runs on the main thread one second (1000 ms) after this point.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DataHelper.setUserProfileImage(context, User.getUserData(context).getMobile(), User.getUserData(context).getPassword(), attachCameraBmpFile.getAbsolutePath(),
                                new DataHelper.onDataGot() {
                                    @Override
                                    public void onPreDataGet() {
                                        waiting.show();
                                    }

                                    @Override
                                    public void onDataGet(Response response) {
                                        Log.d("editProfileee", response.getData().toString());
                                        // The new picture is shown once any upload response
                                        // arrives. The waiting dialog closes only after the
                                        // following general-info refresh also answers.
                                        imageViewUser.setImageBitmap(selectedUserImage);
                                        DataHelper.updateGeneralInfo(context, new DataHelper.onDataGot() {
                                            @Override
                                            public void onPreDataGet() {

                                            }

                                            @Override
                                            public void onDataGet(Response response) {
                                                waiting.hide();
                                            }
                                        });
                                    }
                                });
                    }
                }, 1000);

            }
        } else {
            // EasyImage calls onImagePicked with the captured file, or onImagePickerError if
            // capturing failed.
            EasyImage.handleActivityResult(requestCode, resultCode, picked, this, new DefaultCallback() {
                @Override
                public void onImagePicked(File file, EasyImage.ImageSource imageSource, int i) {
                    Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
                    // The camera path re-encodes at quality 40, where the gallery path uses 80,
                    // before the same 800x800 scaling.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 40, bytearrayoutputstream);
                    byte[] array = bytearrayoutputstream.toByteArray();
                    Bitmap myBitmap = BitmapFactory.decodeByteArray(array, 0, array.length);

                    myBitmap = Bitmap.createScaledBitmap(myBitmap, 800, 800, false);
                    // EXIF is read from this camera file; saveBitmap then writes a "_2.jpg"
                    // sibling, deletes this file and repoints the field.
                    attachCameraBmpFile = new File(file.getPath());
                    try {
                        ExifInterface exif = new ExifInterface(attachCameraBmpFile.getAbsolutePath());
                        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
                        switch (orientation) {
                            case ExifInterface.ORIENTATION_ROTATE_90:
                                myBitmap = rotateImage(myBitmap, 90);
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_180:
                                myBitmap = rotateImage(myBitmap, 180);
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_270:
                                myBitmap = rotateImage(myBitmap, 270);
                                break;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        myBitmap = null;
                    }
                    // For example, /x/IMG_1.jpg is saved as /x/IMG_1_2.jpg and the original is
                    // removed, so the upload below sends the "_2" file.
                    saveBitmap(myBitmap, attachCameraBmpFile);
                    // Unlike the gallery path, the picture is shown at once and the upload runs
                    // with no delay and no waiting dialog.
                    imageViewUser.setImageBitmap(myBitmap);
                    selectedUserImage = myBitmap;
                    DataHelper.setUserProfileImage(context, User.getUserData(context).getMobile(), User.getUserData(context).getPassword(), attachCameraBmpFile.getAbsolutePath(),
                            new DataHelper.onDataGot() {
                                @Override
                                public void onPreDataGet() {

                                }

                                @Override
                                public void onDataGet(Response response) {
                                    // Refreshes the stored profile after the upload; both
                                    // responses are ignored here.
                                    DataHelper.updateGeneralInfo(context, new DataHelper.onDataGot() {
                                        @Override
                                        public void onPreDataGet() {

                                        }

                                        @Override
                                        public void onDataGet(Response response) {
                                        }
                                    });
                                }
                            });
                }

                @Override
                public void onImagePickerError(Exception e, EasyImage.ImageSource imageSource, int i) {
                }
            });
        }

    }

    private boolean isSavabeq;

    /**
     * Derives the output path by keeping everything up to the last "/", then the name up to its
     * last ".", and appending "_2.jpg", so /sdcard/pezikato/user_img.jpg becomes
     * /sdcard/pezikato/user_img_2.jpg. The file name must contain a dot after the last slash, or
     * substring throws.
     */
    private void saveBitmap(Bitmap bitmap, File url) {
        try {
            String url2 = url.getAbsolutePath().substring(0, url.getAbsolutePath().lastIndexOf("/")) + "" + url.getAbsolutePath().substring(url.getAbsolutePath().lastIndexOf("/"), url.getAbsolutePath().lastIndexOf(".")) + "_2.jpg";

            FileOutputStream out = null;
            out = new FileOutputStream(url2);
            // Compresses again at quality 60, so every saved picture has been JPEG-encoded twice.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);
            out.flush();
            out.close();
            // The input file is deleted and the field repointed only after the write succeeds; on
            // an IOException both stay as they were.
            url.delete();
            attachCameraBmpFile = new File(url2);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rotates the whole bitmap about its origin with filtering on. For 90 and 270 degrees the
     * width and height swap, which makes no difference to the square 800x800 bitmaps passed in
     * here.
     */
    public static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }

    /**
     * Fields holding the literal text "null", as JSONObject.getString returns for a JSON null, are
     * shown as the unknown placeholder instead.
     */
    private void loadUserData() {
        User user = User.getUserData(context);
        name.setText(user.getFirst_name().equals("null") ? "نامشخص" : user.getFirst_name());
        // The last name is appended after a space; when it is "null", only the space is added.
        name.append(" " + (user.getLast_name().equals("null") ? "" : user.getLast_name()));
        mobile.setText(user.getMobile());
        email.setText(user.getMail().equals("null") ? "نامشخص" : user.getMail());
        sex.setText(user.getSex().equals("null") ? "نامشخص" : (user.getSex().equals("0") ? "مذکر" : "مونث"));
        // Keeps the part of the birthday before the first space and turns dashes into slashes, so
        // "1990-05-12 00:00:00" shows as 1990/05/12.
        birthDate.setText(user.getBirthday().equals("null") ? "نامشخص" : user.getBirthday().split(" ")[0].replace("-", "/"));
        // The image is downloaded only when a URL is stored and no local picture exists. With
        // neither one, the view keeps whatever it already shows.
        if (user.getImg().length() > 0 && selectedUserImage == null)
            Statics.getImageFromUrl(context, user.getImg(), new Statics.onImgDownload() {
                @Override
                public void onPreDownload() {
                }

                @Override
                public void onDownload(Bitmap bitmap) {
                    // A null bitmap from a failed download leaves the current image in place.
                    if (bitmap != null) {
                        imageViewUser.setImageBitmap(bitmap);
                    }
                }
            });
        else if (selectedUserImage != null)
            imageViewUser.setImageBitmap(selectedUserImage);
    }
}
