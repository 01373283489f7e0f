/*
 * Shows one month of the Persian calendar as a grid of 37 day cells inflated from a layout, with
 * buttons that step one month forward or back. Navigation, setStartDate and setOnDrawCalendar all
 * end in fillCalendar, which blanks every cell, writes the month's day numbers starting at the
 * cell given by the first day's weekday, and rebuilds a map from date keys to cells. The current
 * year, month and month name are shared fields, read later by the day-click listener and by
 * setSelectedDay. Nothing is drawn until setStartDate or setOnDrawCalendar is called.
 */
package ir.calvitix.myutils.view.view;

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

public class PersianCalendarView extends FrameLayout {

    Context context;
    TextView[] days;
    TextView monthTV,calYear;
    Button calNextMonth,calPrevMonth;

    /**
     * These defaults only matter before setStartDate; calling setOnDrawCalendar first draws month
     * 1 of year 1395.
     */
    int currentYear=1395;
    int currentMonth=1;
    int currentDay=1;
    String currentMonthName="";

    Roozh cal=new Roozh();

    onDrawCalendar onDrawListener=null;
    /**
     * Keys are "year-month-day" with no zero padding, for example "1395-7-5". fillCalendar
     * replaces the whole map, so it only ever holds the month now on screen.
     */
    LinkedHashMap<String,TextView> daysHashMap=new LinkedHashMap<>();

    public PersianCalendarView(Context context) {
        super(context);
        this.context = context;
        initView();
    }
    public PersianCalendarView(Context context,AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }
    public PersianCalendarView(Context context,AttributeSet attrs,int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView(){
        // Inflated without a parent and then attached with addView at the end of this method, so
        // it becomes this frame's single child.
        View v=inflate(getContext(), R.layout.persian_calendar,null);
        monthTV=(TextView)v.findViewById(R.id.calMonth);
        calYear=(TextView)v.findViewById(R.id.calYear);
        calNextMonth=(Button)v.findViewById(R.id.calNextMonth);
        calPrevMonth=(Button)v.findViewById(R.id.calPrevMonth);
        // Array index i holds the cell with id calDay(i+1), so the index is the grid position that
        // fillCalendar counts from.
        days=new TextView[37];
        days[0]=(TextView)v.findViewById(R.id.calDay1);
        days[1]=(TextView)v.findViewById(R.id.calDay2);
        days[2]=(TextView)v.findViewById(R.id.calDay3);
        days[3]=(TextView)v.findViewById(R.id.calDay4);
        days[4]=(TextView)v.findViewById(R.id.calDay5);
        days[5]=(TextView)v.findViewById(R.id.calDay6);
        days[6]=(TextView)v.findViewById(R.id.calDay7);
        days[7]=(TextView)v.findViewById(R.id.calDay8);
        days[8]=(TextView)v.findViewById(R.id.calDay9);
        days[9]=(TextView)v.findViewById(R.id.calDay10);
        days[10]=(TextView)v.findViewById(R.id.calDay11);
        days[11]=(TextView)v.findViewById(R.id.calDay12);
        days[12]=(TextView)v.findViewById(R.id.calDay13);
        days[13]=(TextView)v.findViewById(R.id.calDay14);
        days[14]=(TextView)v.findViewById(R.id.calDay15);
        days[15]=(TextView)v.findViewById(R.id.calDay16);
        days[16]=(TextView)v.findViewById(R.id.calDay17);
        days[17]=(TextView)v.findViewById(R.id.calDay18);
        days[18]=(TextView)v.findViewById(R.id.calDay19);
        days[19]=(TextView)v.findViewById(R.id.calDay20);
        days[20]=(TextView)v.findViewById(R.id.calDay21);
        days[21]=(TextView)v.findViewById(R.id.calDay22);
        days[22]=(TextView)v.findViewById(R.id.calDay23);
        days[23]=(TextView)v.findViewById(R.id.calDay24);
        days[24]=(TextView)v.findViewById(R.id.calDay25);
        days[25]=(TextView)v.findViewById(R.id.calDay26);
        days[26]=(TextView)v.findViewById(R.id.calDay27);
        days[27]=(TextView)v.findViewById(R.id.calDay28);
        days[28]=(TextView)v.findViewById(R.id.calDay29);
        days[29]=(TextView)v.findViewById(R.id.calDay30);
        days[30]=(TextView)v.findViewById(R.id.calDay31);
        days[31]=(TextView)v.findViewById(R.id.calDay32);
        days[32]=(TextView)v.findViewById(R.id.calDay33);
        days[33]=(TextView)v.findViewById(R.id.calDay34);
        days[34]=(TextView)v.findViewById(R.id.calDay35);
        days[35]=(TextView)v.findViewById(R.id.calDay36);
        days[36]=(TextView)v.findViewById(R.id.calDay37);

        calNextMonth.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                goToNextMonth();
            }
        });

        calPrevMonth.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                goToPrevMonth();
            }
        });

        addView(v);
    }

    public TextView[] getDays() {
        return days;
    }

    public TextView getDayTextView(int year,int month,int day){
        // Returns null for any date outside the currently drawn month, because the map is rebuilt
        // on every redraw.
        return daysHashMap.get(year+"-"+month+"-"+day);
    }

    onDaySelect onDayClick=null;
    /**
     * The listener is also kept in onDayClick for setSelectedDay. Each click reads currentYear and
     * currentMonth at click time, so it reports the month shown after navigation. A cell whose tag
     * is null reports day 0.
     */
    public void setOnDaySelectListener(final onDaySelect onDaySelect){
        onDayClick=onDaySelect;
        for (int i=0; i<days.length; i++){
            final int index=i;
            final TextView currentTV=days[i];
            currentTV.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    onDaySelect.onDaySelect(
                            currentYear,
                            currentMonth,
                            currentTV.getTag()==null?0:Integer.parseInt(currentTV.getTag().toString()),
                            currentMonthName,
                            days[index],
                            days
                    );
                }
            });
        }
    }

    public void goToNextMonth(){
        // Month 12 rolls over to month 1 of the next year, for example 1395/12 goes to 1396/1.
        if(currentMonth!=12)
            refreshCalendar(currentYear,currentMonth+1);
        else
            refreshCalendar(currentYear+1,1);
    }

    public void goToPrevMonth(){
        // Month 1 rolls back to month 12 of the previous year.
        if(currentMonth!=1)
            refreshCalendar(currentYear,currentMonth-1);
        else
            refreshCalendar(currentYear-1,12);
    }

    /**
     * The date must lie in the drawn month, and setOnDaySelectListener must already have been
     * called, because both the cell lookup and the listener are used directly. The grid is not
     * redrawn and earlier highlights are not cleared.
     */
    public void setSelectedDay(int year,int month,int day){
        getDayTextView(year,month,day).setBackgroundColor(getResources().getColor(R.color.baseColor));
        currentDay=day;
        currentMonth=month;
        currentYear=year;
        currentMonthName=getMonthName(month);
        onDayClick.onDaySelect(
                year,
                month,
                day,
                currentMonthName,
                getDayTextView(year,month,day),
                days
        );
    }

    public void setStartDate(int year,int month){
        currentYear=year;
        currentMonth=month;
        currentDay=1;
        refreshCalendar(year,month);
    }

    private void refreshCalendar(int year, int month) {
        // The fields are set before fillCalendar because it reads currentYear and currentMonth to
        // build map keys and draw callbacks.
        currentMonth = month;
        currentYear = year;
        currentMonthName = getMonthName(month);
        monthTV.setText(getMonthName(month));
        calYear.setText(year+"");
        // The Gregorian form of the month's first day supplies its weekday, which becomes the
        // starting grid cell.
        cal.PersianToGregorian(year, month, 1);
        int fd = cal.getDayOfWeek();
        // Converting back to Persian leaves cal on the Persian date, so getLastDayOfMonth gives
        // the Persian month's length.
        cal.GregorianToPersian(cal.getYear(), cal.getMonth(), cal.getDay());
        fillCalendar(fd, cal.getLastDayOfMonth());
    }

    public void setOnDrawCalendar(onDrawCalendar onDrawListener){
        this.onDrawListener=onDrawListener;
        // Redraws the current month right away so the new listener is called for every day already
        // shown.
        cal.PersianToGregorian(currentYear, currentMonth, 1);
        int fd = cal.getDayOfWeek();
        cal.GregorianToPersian(cal.getYear(), cal.getMonth(), cal.getDay());
        fillCalendar(fd, cal.getLastDayOfMonth());
    }

    // firstDay is the grid cell of the month's first day
    private void fillCalendar(int firstDay, int lastDayOfMonth) {
        // Every cell is blanked and disabled first, so cells outside the month stay empty and
        // cannot be clicked.
        daysHashMap=new LinkedHashMap<>();
        for (int i = 0; i < days.length; i++) {
            days[i].setText("");
            days[i].setEnabled(false);
        }
        int day = 1;
        // Cells firstDay through firstDay+lastDayOfMonth-1 must all fall within 0 to 36. For
        // example, firstDay 6 with 31 days fills cells 6 to 36.
        for (int i = firstDay; i <= firstDay + lastDayOfMonth - 1; i++) {
            days[i].setText(Statics.getPersianNumber(day + ""));
            days[i].setBackgroundResource(R.drawable.utils_dark_white_btn);
            // The tag stores the plain day number, which the click listener parses back. The text
            // shows the same number in Persian digits.
            days[i].setTag(day+"");
            daysHashMap.put(currentYear+"-"+currentMonth+"-"+day,days[i]);
            days[i].setEnabled(true);
            // Runs after the cell's default background and state are set, so the callback can
            // override them for each day.
            if(onDrawListener!=null)
                onDrawListener.onDrawCalDays(days[i],currentYear,currentMonth,day);
            day++;
        }
    }

    /**
     * A listener gets the date, the month name, the clicked cell and the whole cell array, so it
     * can restyle other cells too.
     */
    public interface onDaySelect{
        void onDaySelect(int year,int month,int day,String monName,TextView tv,TextView[] days);
    }

    /**
     * Maps 0 to 6 to a weekday name and any other value to an empty string.
     */
    public String getDayName(int day) {
        String dayName = "";
        switch (day) {
            case 0:
                dayName = "شنبه";
                break;
            case 1:
                dayName = "یکشنبه";
                break;
            case 2:
                dayName = "دوشنبه";
                break;
            case 3:
                dayName = "سه شنبه";
                break;
            case 4:
                dayName = "چهارشنبه";
                break;
            case 5:
                dayName = "پنج شنبه";
                break;
            case 6:
                dayName = "جمعه";
                break;
            default:
                dayName = "";
        }
        return dayName;
    }

    /**
     * Maps 1 to 12 to a month name and anything else to an empty string, so an out-of-range month
     * leaves the month label blank.
     */
    public String getMonthName(int month) {
        String monthName = "";
        switch (month) {
            case 1:
                monthName = "فروردین";
                break;
            case 2:
                monthName = "اردیبهشت";
                break;
            case 3:
                monthName = "خرداد";
                break;
            case 4:
                monthName = "تیر";
                break;
            case 5:
                monthName = "مرداد";
                break;
            case 6:
                monthName = "شهریور";
                break;
            case 7:
                monthName = "مهر";
                break;
            case 8:
                monthName = "آبان";
                break;
            case 9:
                monthName = "آذر";
                break;
            case 10:
                monthName = "دی";
                break;
            case 11:
                monthName = "بهمن";
                break;
            case 12:
                monthName = "اسفند";
                break;
            default:
                monthName = "";
        }
        return monthName;
    }

    /**
     * Called once per drawn day with its cell and date. It is used to customize the look of each
     * cell.
     */
    public interface onDrawCalendar{
        void onDrawCalDays(TextView day,int year,int month,int dayNumber);
    }
}
