/*
 * Shows a Persian calendar month as a grid of 37 day cells under month and year labels, with
 * buttons that step one month forward or back. To draw a month, the code asks the shared Roozh
 * instance for the weekday of the month's first day and the month's length; fillCalendar then
 * clears every cell, numbers the month's days from that weekday offset, tags each cell with its
 * day and indexes it in daysHashMap under "year-month-day". The grid is not filled until
 * setStartDate, a month button or setOnDrawCalendar runs. setSelectedDay calls the listener stored
 * by setOnDaySelectListener, so that listener must be set first.
 */
package ir.calvitix.myutils.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import ir.calvitix.myutils.R;
import ir.calvitix.myutils.utils.Roozh;
import ir.calvitix.myutils.utils.Statics;

import java.util.LinkedHashMap;

public class PersianCalendarView extends FrameLayout{
    Button calNextMonth , calPrevMonth ;
    TextView monthTV , calYear  ;
    TextView [] days ;
    /**
     * These start values are used until setStartDate or a month button changes them; months run
     * from 1 to 12.
     */
    int currentYear = 1395 , currentMonth = 1 , currentDay = 1;
    String currentMonthName = "" ;
    /**
     * The conversion calls below overwrite this object's state, so each getter must be read right
     * after the conversion it depends on.
     */
    Roozh cal = new Roozh();           // for calendar maker;
    Context context ;
    onDrawCalendar onDrawListener = null ;
    /**
     * Each fill replaces this map, so it only holds cells of the month now shown.
     */
    LinkedHashMap<String,TextView> daysHashMap = new LinkedHashMap<>() ;
    onDaySelect onDayClick = null;

    public interface onDaySelect {
        void onDaySelect(int year , int month , int day , String monthName , TextView selectedDayTV  , TextView [] daysTV);
    }

    public PersianCalendarView(Context context) {
        super(context);
        this.context = context ;
        initView() ;
    }

    public PersianCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context ;
        initView();
    }

    public PersianCalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context ;
        initView();
    }
    private void initView() {
        View base = inflate(getContext(), R.layout.persian_calendar, null) ;
        monthTV = (TextView) base.findViewById(R.id.calMonth) ;
        calYear = (TextView) base.findViewById(R.id.calYear) ;
        calNextMonth = (Button) base.findViewById(R.id.calNextMonth);
        calPrevMonth = (Button) base.findViewById(R.id.calPrevMonth) ;
        // A weekday offset of at most 6 plus at most 31 days ends at index 36, so 37 cells fit the
        // longest case.
        days = new TextView[37] ;
        days[0] = (TextView) base.findViewById(R.id.calDay1) ;
        days[1] = (TextView) base.findViewById(R.id.calDay2) ;
        days[2] = (TextView) base.findViewById(R.id.calDay3) ;
        days[3] = (TextView) base.findViewById(R.id.calDay4) ;
        days[4] = (TextView) base.findViewById(R.id.calDay5) ;
        days[5] = (TextView) base.findViewById(R.id.calDay6) ;
        days[6] = (TextView) base.findViewById(R.id.calDay7) ;
        days[7] = (TextView) base.findViewById(R.id.calDay8) ;
        days[8] = (TextView) base.findViewById(R.id.calDay9) ;
        days[9] = (TextView) base.findViewById(R.id.calDay10) ;
        days[10] = (TextView) base.findViewById(R.id.calDay11) ;
        days[11] = (TextView) base.findViewById(R.id.calDay12) ;
        days[12] = (TextView) base.findViewById(R.id.calDay13) ;
        days[13] = (TextView) base.findViewById(R.id.calDay14) ;
        days[14] = (TextView) base.findViewById(R.id.calDay15) ;
        days[15] = (TextView) base.findViewById(R.id.calDay16) ;
        days[16] = (TextView) base.findViewById(R.id.calDay17) ;
        days[17] = (TextView) base.findViewById(R.id.calDay18) ;
        days[18] = (TextView) base.findViewById(R.id.calDay19) ;
        days[19] = (TextView) base.findViewById(R.id.calDay20) ;
        days[20] = (TextView) base.findViewById(R.id.calDay21) ;
        days[21] = (TextView) base.findViewById(R.id.calDay22) ;
        days[22] = (TextView) base.findViewById(R.id.calDay23) ;
        days[23] = (TextView) base.findViewById(R.id.calDay24) ;
        days[24] = (TextView) base.findViewById(R.id.calDay25) ;
        days[25] = (TextView) base.findViewById(R.id.calDay26) ;
        days[26] = (TextView) base.findViewById(R.id.calDay27) ;
        days[27] = (TextView) base.findViewById(R.id.calDay28) ;
        days[28] = (TextView) base.findViewById(R.id.calDay29) ;
        days[29] = (TextView) base.findViewById(R.id.calDay30) ;
        days[30] = (TextView) base.findViewById(R.id.calDay31) ;
        days[31] = (TextView) base.findViewById(R.id.calDay32) ;
        days[32] = (TextView) base.findViewById(R.id.calDay33) ;
        days[33] = (TextView) base.findViewById(R.id.calDay34) ;
        days[34] = (TextView) base.findViewById(R.id.calDay35) ;
        days[35] = (TextView) base.findViewById(R.id.calDay36) ;
        days[36] = (TextView) base.findViewById(R.id.calDay37) ;

        calNextMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToNextMonth();
            }
        });

        calPrevMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToPrevMonth();
            }
        });

        // The layout was inflated without a parent, so it is only attached here.
        addView(base) ;
    }

    public TextView[] getDays() {
        return days;
    }

    public TextView getDayTextView(int year , int month , int day) {
        // Returns null for any day outside the month now shown.
        return daysHashMap.get(year+"-"+month+"-"+day);
    }

    public void setOnDaySelectListener(final onDaySelect onDaySelect) {
        onDayClick = onDaySelect;
        // Each cell gets its own listener, and currentYear and currentMonth are read when the cell
        // is clicked, so the callback reports the month on screen then.
        for(int i = 0 ; i < days.length ; i++) {
            final TextView currentTV = days[i];
            final int index = i ;
            currentTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The day comes from the tag that fillCalendar set, and a cell with no tag
                    // reports day 0.
                    onDaySelect.onDaySelect(currentYear , currentMonth , currentTV.getTag() == null ? 0 : Integer.parseInt(currentTV.getTag().toString()) , currentMonthName , days[index] ,  days) ;
                }
            });
        }
    }

    public void goToNextMonth() {
        // Month 12 wraps to month 1 of the next year, so 1395/12 becomes 1396/1.
        if(currentMonth != 12)
            refreshCalendar(currentYear , currentMonth + 1) ;
        else refreshCalendar(currentYear + 1 , 1);
    }

    public void goToPrevMonth() {
        // Month 1 wraps to month 12 of the year before, so 1395/1 becomes 1394/12.
        if(currentMonth != 1)
            refreshCalendar(currentYear , currentMonth - 1) ;
        else refreshCalendar(currentYear - 1 , 12);
    }

    public void setSelectedDay(int year , int month , int day) {
         // The day must belong to the month on screen, or getDayTextView returns null here. The
         // grid is not redrawn, so the highlight stays until the next fill resets backgrounds.
         getDayTextView(year , month , day).setBackgroundColor(getResources().getColor(R.color.baseColor)) ;
         currentDay = day ;
         currentMonth = month ;
         currentYear = year ;
         currentMonthName = getMonthName(currentMonth) ;
         onDayClick.onDaySelect(year , month , day , currentMonthName , getDayTextView(year , month , day) , days);
    }

    public void setStartDate(int year , int month){
        currentYear = year ;
        currentMonth = month ;
        // A new start date always begins on day 1 before the grid is drawn.
        currentDay = 1;
        refreshCalendar(currentYear , currentMonth) ;
    }

    private void refreshCalendar(int year , int month) {
        // The fields are set before filling because fillCalendar builds its map keys and listener
        // calls from them.
        currentMonth = month ;
        currentYear = year ;
        currentMonthName = getMonthName(currentMonth);
        monthTV.setText(getMonthName(month));
        calYear.setText(""+ year);
        // The first day of the Persian month is converted to Gregorian to get its weekday. It is
        // then converted back so that Roozh holds the Persian date when the month length is read.
        cal.PersianToGregorian(year , month , 1);
        int dayOfWeek = cal.getDayOfWeek() ;
        cal.GregorianToPersian(cal.getYear(), cal.getMonth(), cal.getDay());
        int lastDayOfMonth = cal.getLastDayOfMonth() ;
        fillCalendar(dayOfWeek, lastDayOfMonth);
    }

    public interface onDrawCalendar {
        void onDrawCalDays(TextView dayTextView , int year , int month , int day) ;
    }

    public void setOnDrawCalendar(onDrawCalendar listener) {
        onDrawListener = listener;
        // Redraws the current month at once so the new listener also styles the cells already on
        // screen.
        cal.PersianToGregorian(currentYear , currentMonth, 1);
        int dayOfWeek = cal.getDayOfWeek();
        cal.GregorianToPersian(cal.getYear(), cal.getMonth(), cal.getDay());
        int lastDayOfMonth = cal.getLastDayOfMonth() ;
        fillCalendar(dayOfWeek, lastDayOfMonth);
    }

    private void fillCalendar(int dayOfWeek, int lastDayOfMonth) {
        daysHashMap = new LinkedHashMap<>();
        int j = 1 ;
        // Every cell is cleared and disabled first, so cells outside the new month show nothing
        // from the previous one.
        for(int i = 0 ; i < days.length ; i++) {
            days[i].setText("");
            days[i].setEnabled(false);
        }
        // The first day lands at the weekday offset. For example, an offset of 3 and 31 days fills
        // cells 3 through 33 with days 1 to 31.
        for(int i = dayOfWeek ; i <= lastDayOfMonth + dayOfWeek - 1 ; i ++ , j++) {
            days[i].setText(Statics.getPersianNumber("" + j));
            // Resetting the background also clears any highlight left by setSelectedDay.
            days[i].setBackgroundResource(R.drawable.utils_dark_white_btn);
            days[i].setTag("" + j);
            daysHashMap.put(currentYear + "-" + currentMonth + "-" + j, days[i]);
            days[i].setEnabled(true);
            // The listener runs after the default text, background and tag are set, so it can
            // change any of them.
            if (onDrawListener != null)
                onDrawListener.onDrawCalDays(days[i], currentYear, currentMonth, j);
        }
    }

    public String getDayName(int dayOfWeek) {
        // 0 is Saturday, 1 to 6 are Sunday to Friday, as Roozh.getDayOfWeek gives ;
        switch (dayOfWeek) {
            case 1 :
                return "یکشنبه" ;
            case 2 :
                return  "دوشنبه" ;
            case 3 :
                return "سه شنبه" ;
            case 4 :
                return "چهارشنبه" ;
            case 5 :
                return "پنج شنبه" ;
            case 6 :
                return "جمعه" ;
            case 0 :
                return "شنبه" ;
        }
        // Any value outside 0 to 6 gives an empty name.
        return "";
    }

    /**
     * Months are numbered from 1, matching currentMonth, and any value outside 1 to 12 gives an
     * empty name.
     */
    public String getMonthName(int month) {
        switch (month) {
            case 1 : return "فروردین";
            case 2 : return "اردیبهشت";
            case 3 : return "خرداد";
            case 4 : return "تیر";
            case 5 : return "مرداد";
            case 6 : return "شهریور";
            case 7 : return "مهر";
            case 8 : return "آبان";
            case 9 : return "آذر";
            case 10 : return "دی";
            case 11 : return "بهمن";
            case 12 : return "اسفند";
        }
        return "";
    }
}
