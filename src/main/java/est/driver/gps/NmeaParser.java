package est.driver.gps;

/**
 * Accumulate incoming NMEA0183 sentences into GpsFix structure.
 * This structure is provided to listener interface (LocationCallback) 
 * once all required values have been received.
 */
public class NmeaParser {
    private LocationCallback listener;
    GpsState state = new GpsState();

    public NmeaParser() {
    }

    public void setListener(LocationCallback listener) {
        this.listener = listener;
    }

    public void parseSentence(String sentence) {
        if (sentence == null)
            return;
        
        GpsSentenceParsers parsers = GpsSentenceParsers.getInstance();
		// Each sentence updates the shared state through the parser for its type. A state is
		// emitted once per time value; a new time resets emitted.
		parsers.parserFor(sentence).parse(sentence, state);
        if (!state.emitted && state.isComplete()) {
        	GpsFix f = new GpsFix(state);
        	state.emitted = true;
        	// The listener must be set before the first complete state arrives, or this call
        	// throws.
        	listener.onFix(f);
        }
    }
}
