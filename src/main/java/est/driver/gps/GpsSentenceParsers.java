package est.driver.gps;

/**
 * NMEA0183 sentence parsers by sentence type (any talker: $GP, $GN, $GL...). RMC gives time, date,
 * position and speed; GGA gives time, position, HDOP (the fix accuracy) and altitude. Other
 * types are ignored.
 */
public class GpsSentenceParsers {

    public interface SentenceParser {
        void parse(String sentence, GpsState state);
    }

    private static final GpsSentenceParsers instance = new GpsSentenceParsers();

    public static GpsSentenceParsers getInstance() {
        return instance;
    }

    final SentenceParser none = new SentenceParser() {
        @Override
        public void parse(String sentence, GpsState state) {
        }
    };

    final SentenceParser rmc = new SentenceParser() {
        @Override
        public void parse(String sentence, GpsState state) {
            // $GPRMC,hhmmss.ss,A,llll.ll,a,yyyyy.yy,a,speed kn,course,ddmmyy,...
            String[] f = fields(sentence);
            if (f.length < 10 || f[1].length() == 0) return;
            long rawTime = (long) Double.parseDouble(f[1]);
            state.setRawTime(rawTime);
            // V = no valid fix: nothing but the time is taken.
            if (!"A".equals(f[2]) || f[3].length() == 0 || f[5].length() == 0) return;
            state.setLatitude(coordinate(f[3], f[4]));
            state.setLongitude(coordinate(f[5], f[6]));
            if (f[7].length() > 0) state.setSpeed((float) (Double.parseDouble(f[7]) * 1.852));
            if (f[8].length() > 0) state.heading = Float.parseFloat(f[8]);
            if (f[9].length() > 0) state.setDateTime(rawTime, Long.parseLong(f[9]));
        }
    };

    final SentenceParser gga = new SentenceParser() {
        @Override
        public void parse(String sentence, GpsState state) {
            // $GPGGA,hhmmss.ss,llll.ll,a,yyyyy.yy,a,quality,satellites,hdop,altitude,M,...
            String[] f = fields(sentence);
            if (f.length < 10 || f[1].length() == 0) return;
            state.setRawTime((long) Double.parseDouble(f[1]));
            state.quality = f[6].length() > 0 ? Integer.parseInt(f[6]) : 0;
            state.satellites = f[7].length() > 0 ? Integer.parseInt(f[7]) : 0;
            if (state.quality == 0 || f[2].length() == 0 || f[4].length() == 0) return;
            state.setLatitude(coordinate(f[2], f[3]));
            state.setLongitude(coordinate(f[4], f[5]));
            // 50 stands for "no accuracy yet" when the receiver gives no HDOP.
            state.setAccuracy(f[8].length() > 0 ? Float.parseFloat(f[8]) : 50);
            if (f[9].length() > 0) state.altitude = Float.parseFloat(f[9]);
        }
    };

    /**
     * Never null: unknown or malformed sentences get a parser that does nothing.
     */
    public SentenceParser parserFor(String sentence) {
        if (sentence.length() < 6 || sentence.charAt(0) != '$') return none;
        String type = sentence.substring(3, 6);
        if (type.equals("RMC")) return rmc;
        if (type.equals("GGA")) return gga;
        return none;
    }

    /**
     * Fields split on commas, with the checksum and line end cut off.
     */
    static String[] fields(String sentence) {
        int star = sentence.indexOf('*');
        String body = star >= 0 ? sentence.substring(0, star) : sentence.trim();
        return body.split(",", -1);
    }

    /**
     * ddmm.mmmm (or dddmm.mmmm) and a hemisphere letter to signed degrees.
     */
    static double coordinate(String value, String hemisphere) {
        double v = Double.parseDouble(value);
        int degrees = (int) (v / 100);
        double result = degrees + (v - degrees * 100) / 60.0;
        return ("S".equals(hemisphere) || "W".equals(hemisphere)) ? -result : result;
    }
}
