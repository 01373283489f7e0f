/*
 * Shows the stored user's profile on an Activity screen and lets the user edit profile fields,
 * replace the profile picture from the camera or the gallery, and log out. Profile edits go to
 * DataHelper.setprofile. When the response has status 1, DataHelper.updateGeneralInfo is called,
 * and the userProfile object it returns is saved as a new User that keeps the locally stored
 * password; loadUserData then refreshes the labels. A picked image is recompressed to JPEG, scaled
 * to 800x800, rotated by its EXIF orientation, written by saveBitmap to a "_2.jpg" file, kept in
 * selectedUserImage and uploaded through DataHelper.setUserProfileImage followed by
 * updateGeneralInfo. The field attachCameraBmpFile ties these steps together: saveBitmap repoints
 * it to the file it wrote, and the upload reads its path afterwards.
 */
package ir.calvitix.pezikato.fragments;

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

import com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog;
import com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar;

import ir.calvitix.myutils.utils.Response;
import ir.calvitix.myutils.utils.Statics;
import ir.calvitix.myutils.utils.WaitingDialog;
import ir.calvitix.myutils.utils.YesNoDialog;
import ir.calvitix.myutils.view.MyEditText;
import ir.calvitix.pezikato.R;
import ir.calvitix.pezikato.activities.RootRegisterActivity;
import ir.calvitix.pezikato.models.User;
import ir.calvitix.pezikato.utils.DataHelper;
import ir.calvitix.pezikato.utils.JDF;
import ir.calvitix.pezikato.utils.Utils;
import ir.calvitix.pezikato.view.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;

import pl.aprilapps.easyphotopicker.DefaultCallback;
import pl.aprilapps.easyphotopicker.EasyImage;

public class FragmentProfile extends Activity
{
    Context context;
    TextView name, mobile, email, sex, birthDate;
    Button logoutBtn;
    public ImageView changeUserImg;
    public CircleImageView imageViewUser;
    /**
     * Static, so a picked image outlives this activity instance until log out. While it is set,
     * loadUserData shows it instead of downloading the server image.
     */
    public static Bitmap selectedUserImage = null;
    /**
     * Path of the image to upload. The camera branch first sets it to the picked file, and
     * saveBitmap then replaces it with the "_2.jpg" copy it writes.
     */
    File attachCameraBmpFile = null;
    /**
     * One progress dialog built in onCreate and shared by the profile save and the gallery upload.
     */
    WaitingDialog waiting;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_profile);
        context = FragmentProfile.this;
        imageViewUser = (CircleImageView) findViewById(R.id.imageViewUser);
        name = (TextView) findViewById(R.id.name);
        mobile = (TextView) findViewById(R.id.mobile);
        email = (TextView) findViewById(R.id.email);
        sex = (TextView) findViewById(R.id.sex);
        birthDate = (TextView) findViewById(R.id.birthDate);
        logoutBtn = (Button) findViewById(R.id.logoutBtn);
        changeUserImg = (ImageView) findViewById(R.id.changeUserImg);
        Utils.instantiateDrawer(context);
        Utils.initializeToolbar(context, "سوالات متداول");
        Utils.showBackBtn(context);
        Utils.textViewProfile.setTextColor(Color.parseColor("#ffffff"));
        waiting = new WaitingDialog().build(context, "لطفا منتظر بمانید...");
        // Fills the labels from the stored User; the views it writes to are looked up above.
        loadUserData();
        changeUserImg.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The yes button of this dialog opens the camera and the no button opens the
                // gallery.
                final YesNoDialog dial = new YesNoDialog().build(FragmentProfile.this).setCancelable(true).setQuestion("انتخاب تصویر از :");
                dial.setYesBtnDrawable(getResources().getDrawable(R.drawable.img_camera_24));
                dial.setNoBtnDrawable(getResources().getDrawable(R.drawable.img_gallery_24));
                dial.setYes("دوربین", new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        dial.hide();
                        // The camera result comes back to onActivityResult under a request code
                        // other than 1001, so it is routed to EasyImage.handleActivityResult.
                        EasyImage.openCamera(FragmentProfile.this, 0);
                    }
                });

                dial.setNo("گالری", new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        dial.hide();
                        Intent intent = new Intent(Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        // 1001 is the only request code that onActivityResult handles as a gallery
                        // pick.
                        startActivityForResult(intent, 1001);

                    }
                });

                dial.show();
            }
        });

        findViewById(R.id.myButton).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A new dialog is built on each tap, so its fields are prefilled from the User
                // stored at that moment.
                final Dialog dial = Statics.getCleanDialog(FragmentProfile.this, R.layout.dialog_edit_profile);
                dial.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        dial.hide();
                    }
                });
                final Button birthDate = (Button) dial.findViewById(R.id.birthDate);
                Button okBtn = (Button) dial.findViewById(R.id.okBtn);
                final MyEditText first_name = (MyEditText) dial.findViewById(R.id.firstName);
                final MyEditText last_name = (MyEditText) dial.findViewById(R.id.lastName);
                final RadioButton sexMale = (RadioButton) dial.findViewById(R.id.sexMale);
                final RadioButton sexFemale = (RadioButton) dial.findViewById(R.id.sexFemale);
                final MyEditText email = (MyEditText) dial.findViewById(R.id.email);

                // Each field is prefilled only when Utils.isNotNull returns true for the stored
                // value.
                final User data = User.getUserData(FragmentProfile.this);
                if (Utils.isNotNull(data.getBirthday())) birthDate.setText(data.getBirthday());
                if (Utils.isNotNull(data.getFirst_name())) first_name.setText(data.getFirst_name());
                if (Utils.isNotNull(data.getLast_name())) last_name.setText(data.getLast_name());
                if (Utils.isNotNull(data.getMail())) email.setText(data.getMail());
                if (Utils.isNotNull(data.getSex()))
                {
                    // A sex value of "0" checks male, and any other non-null value checks female.
                    // The same mapping is used when sending ("0" or "1") and in loadUserData.
                    if (data.getSex().equals("0"))
                        sexMale.setChecked(true);
                    else sexFemale.setChecked(true);
                }
                sexMale.setTypeface(Statics.getDefaultFont(FragmentProfile.this));
                sexFemale.setTypeface(Statics.getDefaultFont(FragmentProfile.this));


                okBtn.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Checks run in order: first name, last name, sex, birth date. The first
                        // failure shows a toast and nothing is sent. Email is not checked.
                        if (first_name.getText().length() == 0)
                        {
                            Toast.makeText(FragmentProfile.this, "لطفا نام خود را وارد نمایید", Toast.LENGTH_SHORT).show();
                        }
                        else if (last_name.getText().length() == 0)
                        {
                            Toast.makeText(FragmentProfile.this, "لطفا نام خانوادگی خود را وارد نمایید", Toast.LENGTH_SHORT).show();
                        }
                        else if (!sexMale.isChecked() && !sexFemale.isChecked())
                        {
                            Toast.makeText(FragmentProfile.this, "لطفا جنسیت خود را انتخاب نمایید", Toast.LENGTH_SHORT).show();
                        }
                        else if (birthDate.getText().toString().equals("تاریخ تولد"))
                        {
                            Toast.makeText(FragmentProfile.this, "لطفا تاریخ تولد خود را انتخاب نمایید", Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            // Mobile and password are read again from the stored User, the email
                            // goes through getTextLatin, and the birth date is sent as the Persian
                            // text the picker wrote.
                            DataHelper.setprofile(FragmentProfile.this,
                                    User.getUserData(FragmentProfile.this).getMobile(),
                                    User.getUserData(FragmentProfile.this).getPassword(),
                                    first_name.getText().toString(),
                                    last_name.getText().toString(),
                                    email.getTextLatin().toString(),
                                    sexMale.isChecked() ? "0" : "1",
                                    birthDate.getText().toString(),
                                    new DataHelper.onDataGot()
                                    {
                                        @Override
                                        public void onPreDataGet()
                                        {
                                            // The dialog stays visible until the failure branch
                                            // below runs or until updateGeneralInfo returns.
                                            waiting.show();
                                        }

                                        @Override
                                        public void onDataGet(Response response)
                                        {
                                            try
                                            {
                                                // Success requires non-null data with status 1.
                                                // getInt throws JSONException when status is missing
                                                // or not numeric, and the catch below only prints
                                                // the trace.
                                                if (response.getData() != null && response.getData().getInt("status") == 1)
                                                {
                                                    // Fetches the profile again so that the local copy
                                                    // matches what the server stored.
                                                    DataHelper.updateGeneralInfo(FragmentProfile.this, new DataHelper.onDataGot()
                                                    {
                                                        @Override
                                                        public void onPreDataGet()
                                                        {

                                                        }

                                                        @Override
                                                        public void onDataGet(Response de)
                                                        {

                                                            // The password is read before the new User is built
                                                            // because the userProfile fields below carry none.
                                                            // Passing the stored one keeps it through
                                                            // saveUserData.
                                                            String password = User.getUserData(FragmentProfile.this).getPassword();

                                                            try
                                                            {
                                                                // Every field comes from data.userProfile in the
                                                                // response. A missing key throws JSONException, so
                                                                // nothing is saved, but loadUserData and both hides
                                                                // below still run.
                                                                User data = new User(de.getData().getJSONObject("data").getJSONObject("userProfile").getInt("id"),
                                                                        de.getData().getJSONObject("data").getJSONObject("userProfile").getString("img_url"),
                                                                        de.getData().getJSONObject("data").getJSONObject("userProfile").getString("f_name"),
                                                                        de.getData().getJSONObject("data").getJSONObject("userProfile").getString("l_name"),
                                                                        de.getData().getJSONObject("data").getJSONObject("userProfile").getString("mobile"),
                                                                        password,
                                                                        de.getData().getJSONObject("data").getJSONObject("userProfile").getString("email"),
                                                                        de.getData().getJSONObject("data").getJSONObject("userProfile").getString("gender"),
                                                                        de.getData().getJSONObject("data").getJSONObject("userProfile").getString("birthday"));
                                                                data.saveUserData(FragmentProfile.this);
                                                            }
                                                            catch (JSONException e)
                                                            {
                                                                e.printStackTrace();
                                                            }
                                                            loadUserData();
                                                            dial.hide();
                                                            waiting.hide();
                                                        }
                                                    });

                                                }
                                                else
                                                {
                                                    waiting.hide();
                                                    Toast.makeText(FragmentProfile.this, "مشکلی پیش آمده.لطفا دوباره تلاش نمایید", Toast.LENGTH_LONG).show();
                                                }
                                            }
                                            catch (JSONException e)
                                            {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                        }
                    }
                });

                birthDate.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The picker opens on today's Persian date.
                        PersianCalendar now = new PersianCalendar();
                        DatePickerDialog dpd = DatePickerDialog.newInstance(
                                new DatePickerDialog.OnDateSetListener()
                                {
                                    @Override
                                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth)
                                    {
                                        // The two log lines only write the comparison to logcat.
                                        // The check that matters comes after them.
                                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
                                        Date calendar1 = new Date();
                                        java.util.Calendar calendar = java.util.Calendar.getInstance();
                                        // The picker's month is zero-based, so 1 is added before
                                        // conversion. Since 1 is subtracted again for
                                        // Calendar.MONTH, the month in the result is treated as
                                        // one-based. For example, the first day of the first month
                                        // of 1370 is passed as 1370, 1, 1.
                                        int[] gre = JDF.jalali_to_gregorian(year, monthOfYear + 1, dayOfMonth);
                                        calendar.set(java.util.Calendar.YEAR, gre[0]);
                                        calendar.set(java.util.Calendar.MONTH, gre[1] - 1);
                                        calendar.set(java.util.Calendar.DAY_OF_MONTH, gre[2]);
                                        // Only the year, month and day were changed on a Calendar
                                        // taken after calendar1, so the time of day is the current
                                        // one. Picking today gives an instant at or after
                                        // calendar1, compareTo is not positive, and today is
                                        // rejected.
                                        Date dateInShamsi = new Date();
                                        dateInShamsi.setTime(calendar.getTimeInMillis());
                                        Log.d("datee", sdf.format(calendar1) + "-" + sdf.format(dateInShamsi));
                                        Log.d("datee", calendar1.compareTo(dateInShamsi) + ".");
                                        // the birth date must lie before today
                                        if (calendar1.compareTo(dateInShamsi) > 0)
                                        {
                                            // Stored unpadded as Persian year/month/day, e.g.
                                            // "1370/1/5", and sent as it is on OK.
                                            birthDate.setText(year + "/" + (monthOfYear + 1) + "/" + dayOfMonth);
                                        }
                                        else
                                            Toast.makeText(FragmentProfile.this, "تاریخ تولد را اشتباه انتخاب نموده اید!", Toast.LENGTH_LONG).show();

                                    }
                                },
                                now.getPersianYear(),
                                now.getPersianMonth(),
                                now.getPersianDay()
                        );
                        dpd.show(getFragmentManager(), "Datepickerdialog");
                    }
                });
                dial.show();
            }
        });

        logoutBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                final YesNoDialog dial = new YesNoDialog().build(FragmentProfile.this);
                dial.setQuestion("آیا مایل به خروج از حساب کاربری خود هستید ؟");
                dial.setYes("بله", new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The user is marked logged out and the picked picture forgotten before
                        // navigating, so the register screen opens without a session.
                        User.setLogedOut(FragmentProfile.this);
                        selectedUserImage = null;
                        Statics.gotoActivity(FragmentProfile.this, RootRegisterActivity.class, true);
                    }
                });

                dial.setNo("نه", new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        dial.hide();
                    }
                });
                dial.show();
            }
        });
    }

    /**
     * The request code selects the path: 1001 is a gallery pick, and any other code goes to
     * EasyImage for a camera result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d("picturePath", requestCode + ".");
        if (requestCode != 1001)
        {
            // Picker errors are ignored, so a failed capture changes nothing on screen.
            EasyImage.handleActivityResult(requestCode, resultCode, data, this, new DefaultCallback()
            {
                @Override
                public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type)
                {
                }

                @Override
                public void onImagePicked(File imageFile, EasyImage.ImageSource source, int type)
                {
                    // The file is decoded, compressed to JPEG at quality 40 in memory and decoded
                    // again. createScaledBitmap then forces 800x800 without keeping the aspect
                    // ratio, so a 4000x3000 photo becomes 800x800.
                    Bitmap photo = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    photo.compress(Bitmap.CompressFormat.JPEG, 40, bytes); //you can change JPEG to png
                    byte[] b = bytes.toByteArray();
                    Bitmap bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
                    Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, 800, 800, false);

                    // When reading EXIF throws, newB is the unrotated bitmap, which is passed on
                    // to saveBitmap and the image view.
                    Bitmap newB = null;
                    attachCameraBmpFile = new File(imageFile.getPath());
                    try
                    {
                        // EXIF is read from the original file because the recompressed bitmap
                        // carries no metadata. Orientations other than the three rotations, such
                        // as undefined or normal, leave the bitmap as it is.
                        ExifInterface exif = new ExifInterface(attachCameraBmpFile.getAbsolutePath());
                        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                        switch (orientation)
                        {
                            case ExifInterface.ORIENTATION_ROTATE_90:
                                // A 90 or 270 degree rotation of the square 800x800 bitmap keeps
                                // it at 800x800.
                                resizedBitmap = rotateImage(resizedBitmap, 90);
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_180:
                                resizedBitmap = rotateImage(resizedBitmap, 180);
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_270:
                                resizedBitmap = rotateImage(resizedBitmap, 270);
                                break;
                        }
                        newB = resizedBitmap;
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                        newB = resizedBitmap;
                    }
                    // saveBitmap writes the "_2.jpg" copy beside the camera file, deletes the
                    // camera file and repoints attachCameraBmpFile. The upload below reads the
                    // field after this call, so it sends the rotated copy.
                    saveBitmap(newB, attachCameraBmpFile);
                    imageViewUser.setImageBitmap(newB);
                    // Stored in the static field so that loadUserData shows this bitmap instead of
                    // downloading the server image.
                    selectedUserImage = newB;
                    // Uploads the picture and then refreshes general info. Both callbacks are
                    // empty and no progress dialog is shown on this path.
                    DataHelper.setUserProfileImage(context,
                            User.getUserData(context).getMobile(),
                            User.getUserData(context).getPassword(),
                            attachCameraBmpFile.getAbsolutePath(),
                            new DataHelper.onDataGot()
                            {
                                @Override
                                public void onPreDataGet()
                                {

                                }

                                @Override
                                public void onDataGet(Response response)
                                {
                                    DataHelper.updateGeneralInfo(context, new DataHelper.onDataGot()
                                    {
                                        @Override
                                        public void onPreDataGet()
                                        {

                                        }

                                        @Override
                                        public void onDataGet(Response response)
                                        {

                                        }
                                    });
                                }
                            });
                }
            });

        }
        else if (requestCode == 1001)
        {
            // A cancelled pick or a missing intent returns without changes.
            if (resultCode == RESULT_OK && null != data)
            {
                Uri selectedImage = data.getData();
                // The MediaStore DATA column holds a filesystem path, which BitmapFactory and
                // ExifInterface below read directly.
                String[] filePathColumn = {MediaStore.Images.Media.DATA};

                Cursor cursor = getContentResolver().query(selectedImage,
                        filePathColumn, null, null, null);
                // Returns when the resolver gives no cursor or no rows for the picked URI.
                if (cursor == null || cursor.getCount() < 1)
                {
                    return; // no cursor or no record
                }
                cursor.moveToFirst();

                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                // Returns when the DATA column is not in the result.
                if (columnIndex < 0) // no column index
                    return;

                String picturePath = cursor.getString(columnIndex);
                cursor.close();
                Log.d("picturePath", picturePath);


                // Same pipeline as the camera branch, but the in-memory compression uses quality
                // 80 instead of 40.
                Bitmap photo = BitmapFactory.decodeFile(picturePath.toString());
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                photo.compress(Bitmap.CompressFormat.JPEG, 80, bytes); //you can change JPEG to png
                byte[] b = bytes.toByteArray();
                Bitmap bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
                Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, 800, 800, false);

                Bitmap newB = null;
                try
                {
                    ExifInterface exif = new ExifInterface(picturePath);
                    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                    switch (orientation)
                    {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            resizedBitmap = rotateImage(resizedBitmap, 90);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            resizedBitmap = rotateImage(resizedBitmap, 180);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            resizedBitmap = rotateImage(resizedBitmap, 270);
                            break;
                    }
                    newB = resizedBitmap;
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    newB = resizedBitmap;
                }
                // Set before saving, so loadUserData prefers this bitmap even while the upload is
                // pending.
                selectedUserImage = newB;
                // saveBitmap creates the pezikato folder if needed and writes user_img_2.jpg
                // there. It deletes user_img.jpg if it exists and points attachCameraBmpFile at
                // user_img_2.jpg.
                saveBitmap(newB, new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/pezikato/user_img.jpg"));
                // Runs one second later on this thread's Handler. The path is read from
                // attachCameraBmpFile when the Runnable runs, which after a successful saveBitmap
                // is user_img_2.jpg.
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        DataHelper.setUserProfileImage(context,
                                User.getUserData(context).getMobile(),
                                User.getUserData(context).getPassword(),
                                attachCameraBmpFile.getAbsolutePath(),
                                new DataHelper.onDataGot()
                                {
                                    @Override
                                    public void onPreDataGet()
                                    {
                                        // Hidden in the nested callback only after
                                        // updateGeneralInfo returns.
                                        waiting.show();
                                    }

                                    @Override
                                    public void onDataGet(Response response)
                                    {
                                        Log.d("editProfileee", String.valueOf(response.getData()));
                                        DataHelper.updateGeneralInfo(context, new DataHelper.onDataGot()
                                        {
                                            @Override
                                            public void onPreDataGet()
                                            {

                                            }

                                            @Override
                                            public void onDataGet(Response response)
                                            {
                                                waiting.hide();
                                            }
                                        });
                                    }
                                });
                    }
                }, 1000L);
            }
        }


    }

    /**
     * Writes the bitmap as JPEG at quality 60 to a sibling "_2.jpg" file, deletes the given file
     * and stores the new file in the field of the same name. The parameter shadows that field, so
     * "this." is needed to set it.
     */
    private void saveBitmap(Bitmap bitmap, File attachCameraBmpFile)
    {
        try
        {
            // Builds the new name by putting "_2.jpg" in place of the extension, so
            // "/x/pezikato/user_img.jpg" becomes "/x/pezikato/user_img_2.jpg". The path needs a
            // '.' after its last '/'; otherwise substring throws StringIndexOutOfBoundsException,
            // which the IOException catch does not handle. The folder is made first if it is
            // missing, e.g. "pezikato" before the first gallery pick.
            String newFName = attachCameraBmpFile.getAbsolutePath().substring(0, attachCameraBmpFile.getAbsolutePath().lastIndexOf("/")) + attachCameraBmpFile.getAbsolutePath().substring(attachCameraBmpFile.getAbsolutePath().lastIndexOf("/"), attachCameraBmpFile.getAbsolutePath().lastIndexOf(".")) + "_2.jpg";
            attachCameraBmpFile.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(newFName);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);
            out.flush();
            out.close();
            // The source is deleted only after the new file is fully written and closed. The
            // boolean result is not checked.
            attachCameraBmpFile.delete();
            this.attachCameraBmpFile = new File(newFName);

        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    public static Bitmap rotateImage(Bitmap source, float angle)
    {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // createBitmap fits the output to the rotated bounds, so a 90 degree turn of a w x h
        // bitmap gives h x w, and filtering smooths the result.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Stored fields hold the literal text "null" when they have no value; those fields show the
     * placeholder instead. Every getter used here must return a non-null string, or equals throws.
     */
    private void loadUserData()
    {
        User data = User.getUserData(FragmentProfile.this);
        name.setText(data.getFirst_name().equals("null") ? "نامشخص" : data.getFirst_name());
        // The last name is appended after a space, so a missing last name leaves only the first
        // name and a trailing space.
        name.append(" " + (data.getLast_name().equals("null") ? "" : data.getLast_name()));
        mobile.setText(data.getMobile());
        email.setText(data.getMail().equals("null") ? "نامشخص" : data.getMail());
        // "0" shows the male label and any other value shows the female label, matching the edit
        // dialog.
        sex.setText(data.getSex().equals("null") ? "نامشخص" : data.getSex().equals("0") ? "مذکر" : "مونث");
        // Keeps the text before the first space and turns '-' into '/'. For example, "1990-05-01
        // 00:00:00" becomes "1990/05/01".
        birthDate.setText(data.getBirthday().equals("null") ? "نامشخص" : data.getBirthday().split(" ")[0].replace("-", "/"));
        // The server image is downloaded only when its URL is non-empty and no picture was picked
        // in this session. A picked picture always takes precedence.
        if (data.getImg().length() > 0 && selectedUserImage == null)
        {
            Statics.getImageFromUrl(FragmentProfile.this, data.getImg(), new Statics.onImgDownload()
            {
                @Override
                public void onPreDownload()
                {
                }

                @Override
                public void onDownload(Bitmap bmp)
                {
                    // A failed download passes null and leaves the current picture in place.
                    if (bmp != null)
                        imageViewUser.setImageBitmap(bmp);

                }
            });
        }
        else if (selectedUserImage != null)
        {
            imageViewUser.setImageBitmap(selectedUserImage);
        }
    }
}
