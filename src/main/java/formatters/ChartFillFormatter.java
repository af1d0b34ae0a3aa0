package formatters;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/**
 * Fills the speed lines down to the bottom of the chart's left axis.
 */
public final class ChartFillFormatter implements IFillFormatter {

    public final LineChart chart;

    /** The index the caller passes (5); this formatter has one behaviour. */
    public final int kind;

    public ChartFillFormatter(LineChart chart, int kind) {
        this.chart = chart;
        this.kind = kind;
    }

    @Override
    public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
        return chart.getAxisLeft().getAxisMinimum();
    }
}
