/*
 * Lets the user pick a birthday in a date picker, shows the resulting age and horoscope, and saves
 * the birthday to the current User. onCreate takes the stored birthday and age text from User and
 * seeds the picker fields through initBirthday. initViews queues handler message 4, which opens
 * dialog 5 once the screen is up and again on every tap of the age row. Picking a date recomputes
 * age with calculateAge and refreshes the views. Saving writes the "birthday" field, posts a
 * UserPosition event, returns RESULT_OK and closes with a slide-out animation.
 */
package im.yifei.seeu.module.user.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.SaveCallback;

import de.greenrobot.event.EventBus;
import im.yifei.seeu.R;
import im.yifei.seeu.util.Analytics;
import im.yifei.seeu.app.BaseActivity;
import im.yifei.seeu.bean.User;
import im.yifei.seeu.module.user2.photo.UserPosition;
import im.yifei.seeu.module.user2.util.ConstellationUtils;
import util.AppConfig;
import util.DateUtils2;
import util.ToastUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class UpdateAgeActivity extends BaseActivity implements View.OnClickListener{//实现OnClickListener接口

    private ImageView backButton;
    private ImageView saveButton;
    private TextView ageText;
    private int birthYear;
    private int birthMonth;
    private int birthDay;
    private int age;
    private int originalAge;
    private Date birthdate;
    TextView horoscopeText;
    View ageLayout;

    /**
     * Message 4 is the only code handled: it opens the date picker dialog with id 5. Every other
     * code is ignored.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {

                case 4:
                    showDialog(5);
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    // 根据生日计算年龄
    public static int calculateAge(Date birthdate) {

        Calendar now = Calendar.getInstance();
        if (now.before(birthdate)) {
            throw new IllegalArgumentException("The birthDay is before Now."
                    + "It's unbelievable!");
        }

        int yearNow = now.get(Calendar.YEAR);
        // Both months are shifted to 1-based in the same way and only compared with each other, so
        // the +1 never changes the result.
        int monthNow = now.get(Calendar.MONTH) + 1;
        int dayOfMonthNow = now.get(Calendar.DAY_OF_MONTH);

        // The Calendar is reused for the birth date, so the current year, month and day must be
        // read before this line.
        now.setTime(birthdate);

        int yearBirth = now.get(Calendar.YEAR);
        int monthBirth = now.get(Calendar.MONTH) + 1;
        int dayOfMonthBirth = now.get(Calendar.DAY_OF_MONTH);

        // Worked example: the year difference is 30, the birthday is month 5 day 20, and today is
        // month 5 day 10. The months match and 10 < 20, so the result is 29. On month 5 day 20
        // itself it stays 30, and in any earlier month it also drops to 29.
        int age = yearNow - yearBirth;

        if (monthNow <= monthBirth) {
            if (monthNow == monthBirth) {
                if (dayOfMonthNow < dayOfMonthBirth) {
                    age--;
                }
            } else {
                age--;
            }
        }
        return age;

    }

    /**
     * The context is cast to Activity, so a non-Activity context throws ClassCastException. The
     * caller receives request code 12.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, im.yifei.seeu.module.user.activity.UpdateAgeActivity.class);
        ((Activity) context).startActivityForResult(intent, 12);
        ((Activity) context).overridePendingTransition(R.anim.normal_in_from_right, R.anim.normal_out_to_left);
    }

    private void initBirthday(String birthDateString) {
        // Expects yyyy-MM-dd. Any exception while parsing is logged through Analytics, and the
        // picker then starts at today's date.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(df.parse(birthDateString));
        } catch (ParseException e) {
            Analytics.trackError("error", e.getMessage());
            calendar.setTime(new Date());
        } catch (Exception e) {
            Analytics.trackError("error", e.getMessage());
            calendar.setTime(new Date());
        }
        birthYear = calendar.get(Calendar.YEAR);
        // birthMonth stays 0-based, as Calendar.MONTH returns it, which is the form
        // DatePickerDialog takes.
        birthMonth = calendar.get(Calendar.MONTH);
        birthDay = calendar.get(Calendar.DAY_OF_MONTH);
        birthdate=calendar.getTime();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_back);//ID要加R.id;
        saveButton = (ImageView) findViewById(R.id.iv_save);
        ageText = (TextView) findViewById(R.id.et_update_age);
        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        //弹出日期选择框
        Message message = new Message();
        message.what = 4;
        // sendMessage only queues the message, so the dialog opens after onCreate returns. By then
        // initBirthday has filled birthYear, birthMonth and birthDay for onCreateDialog.
        handler.sendMessage(message);


        horoscopeText = (TextView) findViewById(R.id.horoscope);
        ageLayout=findViewById(R.id.ageView);

        ageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Message message = new Message();
                message.what = 4;
                handler.sendMessage(message);
            }
        });



    }


    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            Calendar c = Calendar.getInstance();
            // The picker's month is 0-based, matching Calendar.set. The time of day is kept from
            // the current clock.
            c.set(year, monthOfYear, dayOfMonth);
            UpdateAgeActivity.this.age = UpdateAgeActivity.calculateAge(c
                    .getTime());

            // A negative age only shows a toast and leaves the birthday, age and horoscope unchanged.
            if (UpdateAgeActivity.this.age < 0) {
                ToastUtils.showShort(getApplicationContext(),
                        "年龄选择错误");
            } else {
                birthdate=c.getTime();
                updateViews();
            }
        }
    };


    /**
     * Shared by onCreate and the date listener. It reads the age and birthdate fields, so callers
     * must set both first.
     */
    private void updateViews() {
        ageText.setText(age + "");
        horoscopeText.setText(ConstellationUtils.getHoroscope(birthdate));
    }

    /**
     * The str argument is not used. What gets written is the birthdate field: the last valid
     * picked date, or the stored birthday as parsed in onCreate if nothing was picked.
     */
    public void saveAge(final View view, final Context context, String str) {
        showLoading();
        User user=User.getCurrentUser();
        user.put("birthday",birthdate);

        user.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if(e==null){
                    EventBus.getDefault().post(new UserPosition(user,1));
                    setResult(Activity.RESULT_OK);
                    ToastUtils.showShort(context,"修改成功");
                    finish();
                    //动画
                    overridePendingTransition(R.anim.normal_in_from_left, R.anim.normal_out_to_right);
                }else
                {
                    showError(e);
                }
                view.setClickable(true);
                // On success finish() has already run, so the loading indicator is only dismissed
                // while the screen is still open.
                if (!UpdateAgeActivity.this.isFinishing()) {
                    dismissLoading();
                }

            }
        });
    }



    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.iv_back:
                finish();
                overridePendingTransition(R.anim.normal_in_from_left,
                        R.anim.normal_out_to_right);


                break;
            case R.id.iv_save:
                saveAge(saveButton, this, ageText.getText().toString());
                break;

            default:
                break;
        }


    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_age);

        initViews();
        Intent intent = getIntent();
        String name = "";
        String birthday = "";
        if (intent.hasExtra("userAge")) {
            name = intent.getStringExtra("userAge");
            birthday = intent.getStringExtra("birthday");
        }
        // The stored birthday is formatted to text and then reparsed by initBirthday. If that text
        // does not match yyyy-MM-dd, the picker starts at today.
        String bd = DateUtils2.formatDay(User.getCurrentUser().getBirthday());
        String age=User.getCurrentUser().getAgeText();

        // getAgeText() must return a numeric string; otherwise Integer.parseInt throws
        // NumberFormatException and onCreate fails.
        this.originalAge = Integer.parseInt(age);
        // getAgeText() is parsed into both age fields. The displayed age starts from it, not from
        // the birthday.
        this.age = Integer.parseInt(age);
        initBirthday(bd);

        updateViews();

    }

    /**
     * Android calls this only the first time id 5 is shown. Later showDialog calls reuse that
     * dialog, which keeps the date last picked in it.
     */
    @Override
    protected Dialog onCreateDialog(int level) {
        DatePickerDialog d=null;
        switch (level) {
            case 5:
                // Samsung devices get the Holo light dialog theme; other devices use the default
                // theme.
                if (AppConfig.isSamsungDevice())
                    d = new DatePickerDialog(this,
                            android.R.style.Theme_Holo_Light_Dialog,
                            dateSetListener, birthYear, birthMonth, birthDay);
                else
                    d = new DatePickerDialog(this, dateSetListener, birthYear,
                            birthMonth, birthDay);
                break;
        }
        // Any id other than 5 yields null.
        return d;
    }


}
