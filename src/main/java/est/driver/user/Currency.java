/*
 * Holds a currency's display symbol, its position flag and a rate. The values come either from the
 * constructor or from a JSON currency record.
 */
package est.driver.user;

import app.driver.common.UiUtils;

public class Currency {

	private String symbol;
	public int symbolPosition;
	public double rate;
	
	/**
	 * A UTF code point, when present, wins over the text symbol. Order "LEFT" gives position 0 and
	 * any other order gives 1. The rate takes the record's precision.
	 */
	public void updateFrom(est.driver.json.Currency currency) {
		
		Integer utfCode = currency.getUtfSymbolCode();
		if (utfCode != null) {
			symbol = UiUtils.charFromCodePoint(utfCode.intValue());
		} else {
			symbol = currency.getCurrencyText();
		}
		symbolPosition = currency.getOrder().equals("LEFT") ? 0 : 1;
		rate = currency.getPrecision();
	}
	
	public Currency(String symbol, int symbolPosition) {
		this.symbol = symbol;
		this.symbolPosition = symbolPosition;
		rate = 0;
	}

	public String getSymbol() {
		return symbol != null ? symbol : "";
	}
}
