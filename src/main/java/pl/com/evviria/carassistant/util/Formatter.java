/*
 * Turns speeds, distances, accelerations, durations, dates, file sizes, addresses and trip titles
 * into display strings. initFormats must run first. It builds the date formats in the default
 * locale and reads the format strings and the unit preference from the context into static fields.
 * Every other method except roundToPrecision and formatFileSize reads those fields. The unit
 * preference "1" picks kilometre formats with factor 1000, and any other value picks mile formats
 * with factor 1609.344. formatTripTitle builds its text from formatAddressRange, or from
 * formatDate when an address is missing.
 */
package pl.com.evviria.carassistant.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.preference.PreferenceManager;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import pl.com.evviria.carassistant.R;
import pl.com.evviria.carassistant.engine.model.Trip;

/**
 * Formats values, dates and addresses for display.
 */
public abstract class Formatter {



    private static DateFormat monthYearFormat;

    private static DateFormat dateTimeFormat;

    private static DateFormat shortDateTimeFormat;

    private static DateFormat timeFormat;

    private static String unknownLabel;

    private static String accelerationFormat;



    private static String distanceFormat;

    private static String speedFormat;

    private static String addressFormat;

    private static String routeFormat;

    private static String tripTitleFormat;

    /**
     * Divisor from metres to the displayed unit: 1000 for kilometres, 1609.344 for miles. Both
     * formatDistance and formatSpeed divide by it.
     */
    private static float unitFactor;

    /**
     * Indexed by the power of 1024 that formatFileSize computes, so index 0 is bytes and index 4
     * is terabytes.
     */
    private static final String[] unitSuffixes = new String[] {"B", "KB", "MB", "GB", "TB"};

    public static void initFormats(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        monthYearFormat = new SimpleDateFormat("MMM yyyy", Locale.getDefault());
        dateTimeFormat = DateFormat.getDateTimeInstance(
                DateFormat.MEDIUM, DateFormat.SHORT, Locale.getDefault());
        shortDateTimeFormat = DateFormat.getDateTimeInstance(
                DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.getDefault());
        // Pinned to GMT so that formatTime shows an elapsed span in milliseconds as hours, minutes
        // and seconds without a local offset. For example, 3 723 000 ms gives 01:02:03.
        timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+0"));

        unknownLabel = context.getString(R.string.label_data_unknown);
        accelerationFormat = context.getString(R.string.label_acceleration_format);

        // A missing preference counts as "1", the kilometre branch.
        String unitType = prefs.getString("setting_general_unit", "1");

        if (unitType.equals("1")) {
            distanceFormat = context.getString(R.string.label_distance_format_km);
            speedFormat = context.getString(R.string.label_speed_format_km);
            unitFactor = 1000.0f;
        }
        else {
            distanceFormat = context.getString(R.string.label_distance_format_m);
            speedFormat = context.getString(R.string.label_speed_format_m);
            unitFactor = 1609.344f;
        }

        addressFormat = "%s, %s, %s";
        routeFormat = "%s - %s";
        tripTitleFormat = context.getString(R.string.label_trip_title_format);
    }

    /**
     * Scales by 1e5, rounds to the nearest integer and scales back, which keeps five decimals;
     * 1.234567f comes out as about 1.23457. Math.round(float) returns an int, so scaled values
     * beyond the int range are clamped.
     */
    public static float roundToPrecision(float value)
    {
        float precision = 1e5f;
        return Math.round(value * precision) / precision;
    }

    public static String formatSpeed(double value) {
        // Divides by the unit factor and multiplies by 3600, so a value in metres per second
        // becomes km/h or mph. For example, 10 with factor 1000 gives 36.
        return String.format(speedFormat, ((value / unitFactor) * 3600D));
    }

    public static String formatDistance(double distance) {
        return String.format(distanceFormat, distance / unitFactor);
    }

    public static String formatAcceleration(float value) {
        // Uses the magnitude, so a braking value of -3.2 prints the same as 3.2.
        return String.format(accelerationFormat, Math.abs(value));
    }

    public static String formatTime(long milliseconds) {
        return timeFormat.format(new Date(milliseconds));
    }

    public static String formatMonthYear(Date date) {
        return monthYearFormat.format(date);
    }

    public static String formatDateTime(Date date) {
        return date == null ? unknownLabel : dateTimeFormat.format(date);
    }

    public static String formatDate(Date date) {
        return date == null ? unknownLabel : shortDateTimeFormat.format(date);
    }

    public static String formatFileSize(long size) {
        String formatted;

        // Zero and negative sizes both print as "0 MB".
        if (size <= 0)
            formatted = "0 MB";
        else {
            // The integer part of log base 1024. For example, 1 572 864 bytes gives log10 6.197 /
            // 3.010 = 2.06, so 2, and 1 572 864 / 1024² = 1.5 prints "1.5 MB".
            int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
            formatted = new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + unitSuffixes[digitGroups];
        }

        return formatted;
    }

    public static String formatAddress(Address address) {
        String formatted;

        if (address == null)
            formatted = unknownLabel;
        else
            formatted = String.format(addressFormat,
                    address.getAddressLine(0),
                    address.getLocality(),
                    address.getCountryName());

        return formatted;
    }

    public static String formatAddressRange(Address start, Address target) {
        String formatted;

        try {
            String startString, endString;

            // Picks the coarsest level at which the two addresses differ. Different countries show
            // both countries; otherwise different localities show both localities; otherwise it
            // shows both first address lines. A null address, or a null country or start locality
            // reaching equals, throws and ends in the unknown label.
            if (!start.getCountryName().equals(target.getCountryName())) {
                startString = start.getCountryName();
                endString = target.getCountryName();
            }
            else if (!start.getLocality().equals(target.getLocality())) {
                String startLocality = start.getLocality();
                String endLocality = target.getLocality();
                // A locality that is null or the literal text "null" falls back to the first
                // address line.
                startString = startLocality == null || startLocality.equals("null")
                        ? start.getAddressLine(0)
                        : startLocality;
                endString = endLocality == null || endLocality.equals("null")
                        ? target.getAddressLine(0)
                        : endLocality;
            }
            else {
                startString = start.getAddressLine(0);
                endString = target.getAddressLine(0);
            }

            formatted = String.format(routeFormat, startString, endString);
        }
        catch (Exception e) {
            formatted = unknownLabel;
        }

        return formatted;
    }

    public static String formatTripTitle(Trip trip) {
        String title;

        // With either address missing, the title shows the trip start date instead of a route.
        if (trip.getStartAddress() == null || trip.getTargetAddress() == null)
            title = String.format(tripTitleFormat, formatDate(trip.getStart()));
        else
            title = String.format(tripTitleFormat,
                    formatAddressRange(trip.getStartAddress(), trip.getTargetAddress()));

        return title;
    }
}
