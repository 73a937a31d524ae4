/*
 * Binds a list of coins to rows of the coin layout, showing the coin code, an icon loaded from the
 * server, the price with a currency prefix and the change since the previous price.
 * updatePriceFormat picks the prefix and decimal pattern for a currency and can be called again to
 * switch them before the list is redrawn. getView first resets each row to a loading state with
 * the spinner visible. It then reveals the price once the price is non-zero, and shows the change
 * only when a previous price exists and the change is both visible and within range.
 */
package bitcoin.pricelist;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lsjwzh.widget.materialloadingprogressbar.CircleProgressBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.LinkedList;
import java.util.Locale;

public class CoinListAdapter extends ArrayAdapter<CryptoCoin> {

	private Context mContext;

    private String mFormat;
    Resources res;

    DecimalFormat priceFormat;


    public CoinListAdapter(Context context, LinkedList<CryptoCoin> coinSet, Currency currency) {
        // ArrayAdapter fills text1 from the item's toString; getView later overwrites it with the
        // upper-cased coin code.
        super(context, R.layout.coin, android.R.id.text1, coinSet);
        res = context.getResources();
        mContext = context;
		updatePriceFormat(currency);
	}

	/**
	 * BITCOIN falls to the default, which keeps five decimals instead of four; for example
	 * 0.0123456 shows as 0.01235 in BTC and 0.0123 in USD.
	 */
	public void updatePriceFormat(Currency currency) {
        // Format depending on currency
        switch(currency) {
            case USD:
                mFormat = "$ ";
                priceFormat = new DecimalFormat("0.0000");
                break;
            case RUBLE:
                mFormat = "RUB ";
                priceFormat = new DecimalFormat("0.0000");
                break;
            case EURO:
                mFormat = "\u20ac ";
                priceFormat = new DecimalFormat("0.0000");
                break;
            default:
                mFormat = "BTC ";
                priceFormat = new DecimalFormat("0.00000");
        }
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so every visibility and the prefix are reset here before the coin's
        // values decide what to show.
        View v = super.getView(position, convertView, parent);
		//Coin info
        TextView changeT = (TextView) v.findViewById(R.id.change);
        TextView changePercT = (TextView) v.findViewById(R.id.change_percent);
        TextView priceT = (TextView) v.findViewById(R.id.price);
        ImageView icon = (ImageView) v.findViewById(android.R.id.icon);
        CircleProgressBar progressBar = (CircleProgressBar) v.findViewById(R.id.progressbar);
        TextView priceCurrency = (TextView) v.findViewById(R.id.priceFormat);
        TextView iconText = (TextView) v.findViewById(android.R.id.text1);
        priceCurrency.setVisibility(View.VISIBLE);
        priceCurrency.setText(mFormat);
        priceT.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        changePercT.setVisibility(View.INVISIBLE);
        changeT.setVisibility(View.INVISIBLE);

		// to format the change a little nicer
		DecimalFormat changePercFormat = new DecimalFormat("0.000%");
		// US symbols keep the decimal separator a dot, so the formatted text can be read back with
		// Double.parseDouble in any device locale.
		DecimalFormat decimalFormat = new DecimalFormat("0.00000", DecimalFormatSymbols.getInstance(Locale.US));

		final CryptoCoin coin = getItem(position);

        // set coin name
        iconText.setText(coin.getBtceApiString().toUpperCase());

        // set icon
        String url = AppConstants.url_root + "currencies/" + coin.getBtceApiString() + ".png";

        ImageLoader imageLoader = ImageLoader.getInstance(); // Get singleton instance

        // Create display options
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .resetViewBeforeLoading(true)
                .build();

        // Displays an image downloaded from specified url into specified ImageView with specified display options.
        imageLoader.displayImage(url, icon, options);

		// A zero price means no quote has arrived yet, so the row keeps the spinner and the
		// placeholder texts stay hidden.
		if (coin.getPrice()==0) {

			changePercT.setTextColor(res.getColor(R.color.change_none));
            changeT.setTextColor(res.getColor(R.color.change_none));

            changePercT.setText(R.string.default_change);
            priceT.setText(R.string.default_price);
            changeT.setText(mFormat+mContext.getResources().getString(R.string.default_price));

            priceT.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            changePercT.setVisibility(View.INVISIBLE);
            changeT.setVisibility(View.INVISIBLE);

		} else {

            priceCurrency.setVisibility(View.VISIBLE);
            priceCurrency.setText(mFormat);
            priceT.setText(priceFormat.format(coin.getPrice()));
            priceT.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
            // Without a previous price there is nothing to compare against, so both change fields
            // stay hidden.
            if (coin.getLastPrice()==0){
                changePercT.setVisibility(View.INVISIBLE);
                changeT.setVisibility(View.INVISIBLE);
            } else {
                changePercT.setVisibility(View.VISIBLE);
                changeT.setVisibility(View.VISIBLE);

                int color;
                // Changes strictly inside ±0.000005 count as no change and stay hidden; for
                // example 0.000003 is grey and hidden, while 0.00001 is shown as positive.
                if (coin.getChange() >= 0.000005) {
                    color = res.getColor(R.color.change_positive);
                } else if (coin.getChange() <= -0.000005) {
                    color = res.getColor(R.color.change_negative);
                } else {
                    color = res.getColor(R.color.change_none);
                    changePercT.setVisibility(View.INVISIBLE);
                    changeT.setVisibility(View.INVISIBLE);
                }

                double coinChange = 0.000;
                try {
                    // Rounds to five decimals, so only the changes within ±0.000005 hidden above
                    // become 0
                    coinChange = Double.parseDouble(decimalFormat.format(coin.getChange()));
                } catch (Exception ex){
                    // an unparsable change is treated as zero
                }
                // Changes above 50 or below -50 hide both fields; otherwise the amount is the
                // price minus the last price in the current format, e.g. 105 − 100 in USD gives "$
                // 5.0000".
                if (coinChange != 0){
                    if ((coinChange <= 50) && (coinChange >= -50)){
                        changePercT.setVisibility(View.VISIBLE);
                        changeT.setVisibility(View.VISIBLE);
                        changeT.setText(mFormat+priceFormat.format(coin.getPrice()-coin.getLastPrice()));
                        changeT.setTextColor(color);

                        changePercT.setText(changePercFormat.format(coin.getChange()));
                        changePercT.setTextColor(color);
                    } else {
                        changePercT.setVisibility(View.INVISIBLE);
                        changeT.setVisibility(View.INVISIBLE);
                    }
                }
            }

		}
		return v;
	}
}
