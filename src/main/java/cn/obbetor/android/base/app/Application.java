package cn.obbetor.android.base.app;

import cn.obbetor.android.base.BaseApplication;
import cn.obbetor.android.base.statistics.StatisticsHelper;
import cn.obbetor.android.base.statistics.StatisticsStrategy;

import java.util.Collections;
import java.util.List;

public class Application extends BaseApplication {
    private static Application instance;
    private boolean statisticsReady;

    @Override
    public void onCreate() {
        instance = this;
        super.onCreate();
    }

    public static Application getInstance() {
        return instance;
    }

    /** Registers the app's statistics strategies once; until then StatisticsHelper drops events. */
    public void initStatistics() {
        if (statisticsReady) return;
        statisticsReady = true;
        for (StatisticsStrategy strategy : createStatisticsStrategies()) {
            StatisticsHelper.addStrategy(strategy);
        }
    }

    /** The app class returns the strategies that receive statistics events. */
    protected List<StatisticsStrategy> createStatisticsStrategies() {
        return Collections.emptyList();
    }
}
