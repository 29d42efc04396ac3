package com.ibm.smarts.dashboard.generator.api;

import com.ibm.smarts.content.recommender.api.AnalysisScope;
import com.ibm.smarts.content.recommender.api.IContentRecommender;
import com.ibm.smarts.content.recommender.api.TopicScope;
import com.ibm.smarts.content.recommender.api.content.IRCombination;
import com.ibm.smarts.content.recommender.api.content.IRContent;
import com.ibm.smarts.content.recommender.internal.util.QuickAccessSmartsModule;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.dashboard.generator.internal.DashboardGeneratorContext;
import com.ibm.smarts.dashboard.generator.schema.core.ChartContent;
import com.ibm.smarts.dashboard.generator.schema.core.Container;
import com.ibm.smarts.dashboard.generator.schema.core.ContentGroup;
import com.ibm.smarts.ir.visualizer.IRVisualizerUtil;
import com.ibm.smarts.ir.visualizer.IRVisualizerUtilParams;
import com.ibm.smarts.schema.AggregationType;
import com.ibm.smarts.schema.ColumnInfo;
import com.ibm.smarts.schema.SmartsModule;
import com.ibm.smarts.schema.util.ColumnIdentifier;
import com.ibm.smarts.visualization.recommender.api.IVisualizationRecommender;
import com.ibm.smarts.visualization.recommender.api.VisualizationParameters;
import com.ibm.smarts.visualization.recommender.exceptions.RecommendationException;
import com.ibm.smarts.visualization.recommender.schema.IRecommendedVisualization;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds dashboard containers by running the content recommender twice (IRs, then instance IRs)
 * and turning each usable IR into one titled container of chart groups.
 */
public class DashboardGenerator {
    private DashboardGeneratorContext context;
    private static final Logger LOGGER = LoggerFactory.getLogger(DashboardGenerator.class);
    private static final List<String> NOT_ALLOWED_IN_MAIN_GROUP = Arrays.asList("KPI", "Singleton");
    /**
     * An IR is kept only if it has more combinations than this, so with a value of 1 it needs at
     * least two.
     */
    private static final int MIN_NUM_CHARTS = 1;

    public DashboardGenerator(DashboardGeneratorContext context) {
        this.context = context;
    }

    public List<Container> getAggregatedIrs() {
        // The secondary pipeline gets its own AnalysisScope instance, built before the primary
        // pipeline runs on the context's scope.
        AnalysisScope scopeCopy = new AnalysisScope(context.getAnalysisScope());

        //  Execute content recommend pipelines separately (IRs & Instance IRs)
        List<IRContent> primaryIrs = executePrimaryPipeline(context.getContentRecommender(),
                context.getAnalysisScope(), context.getRequestContext());
        List<IRContent> secondaryIrs = executeSecondaryPipeline(context.getContentRecommender(),
                scopeCopy, context.getRequestContext());

        // The same flag goes to both passes, but it is true only when there are no instance IRs,
        // and the secondary pass then returns at once. So predictive charts only ever come from
        // primary IRs.
        boolean predictFlag = (secondaryIrs.isEmpty() && context.isIncludePredictChart());
        //  Process primary IRs
        List<Container> primaryContainers = processIrsToContainers(
                primaryIrs,
                context.getSmartsModule(),
                context.getVisRecommender(),
                context.getRequestContext().productLocale,
                predictFlag,
                context.getIncludedCharts(),
                context.getExcludedCharts());

        //  Process secondary IRs
        List<Container> secondaryContainers = processIrsToContainers(
                secondaryIrs,
                context.getSmartsModule(),
                context.getVisRecommender(),
                context.getRequestContext().productLocale,
                predictFlag,
                context.getIncludedCharts(),
                context.getExcludedCharts());

        //  Combine containers into one aggregated list
        List<Container> aggregatedContainers = new ArrayList<>();
        // Primary containers always precede secondary ones, and each keeps its IR order.
        aggregatedContainers.addAll(primaryContainers);
        aggregatedContainers.addAll(secondaryContainers);

        return aggregatedContainers;
    }

    //  Execute content recommend pipeline - return List of IRs
    private List<IRContent> executePrimaryPipeline(
            IContentRecommender contentRecommender,
            AnalysisScope scope,
            RequestContext requestContext) {
        return contentRecommender.recommendIRs(scope, requestContext);
    }

    //  Execute secondary content recommend pipeline - return List of IRs
    private List<IRContent> executeSecondaryPipeline(
            IContentRecommender contentRecommender,
            AnalysisScope scope,
            RequestContext requestContext) {
        return contentRecommender.recommendInstanceIRs(scope, requestContext);
    }

    //  Run IRs through Vis Recommender to get charts and process into containers
    public List<Container> processIrsToContainers(
            List<IRContent> irs,
            SmartsModule sm,
            IVisualizationRecommender visRecommender,
            Locale locale,
            boolean predictFlag,
            List<String> includedCharts,
            List<String> excludedCharts) {

        // This returns an immutable empty list, unlike the mutable list built below.
        if (irs.isEmpty()) {
            return Collections.emptyList();
        }

        // The column index is built once per call and shared by every IR's title lookup.
        QuickAccessSmartsModule indexedSm = new QuickAccessSmartsModule(sm);
        List<Container> containers = new ArrayList<>();

        for (IRContent ir : irs) {

            //  Only IRs with more than one combination are included in the dashboard
            if (ir.getCombinations().size() <= MIN_NUM_CHARTS) {
                continue;
            }

            //  Generate predictive chart if requested
            ChartContent predictChart = null;
            if (predictFlag) {
                // A predictive chart fetched here is thrown away if the IR produces no
                // visualizations below.
                predictChart = findPredictChart(visRecommender, sm, ir, locale);
            }

            //  Generate the visualizations for this IR
            IRVisualizerUtilParams irVisParams = new IRVisualizerUtilParams(visRecommender, sm, ir, locale, getAggregationsFromScope(context));
            irVisParams.setIncludedChartTypes(includedCharts);
            irVisParams.setExcludedChartTypes(excludedCharts);
            Map<IRCombination, IRecommendedVisualization> combinationToChartMap = IRVisualizerUtil.generate(irVisParams);

            //  If recommendation returns no visualizations for this IR, do not create a container
            if (combinationToChartMap.isEmpty()) {
                continue;
            }

            //  Display the prettyname from the column info if it exists, otherwise, use the original
            String containerTitle = createContainerTitle(ir, indexedSm);
            containers.add(createContainerForIr(containerTitle, ir, predictChart, combinationToChartMap));
        }

        return containers;
    }

    //  Parse scope to find any topics with aggregation overrides and pass them to the visualizer
    private Map<String, AggregationType> getAggregationsFromScope(DashboardGeneratorContext context) {
        // Ids are map keys, so a secondary topic with the primary's id overrides the primary's
        // aggregation, and a later secondary overrides an earlier one.
        Map<String, AggregationType> aggregationMap = new HashMap<>();

        //  At most 1 primary topic which could have an overridden aggregation
        Optional<TopicScope> primaryTopic = context.getAnalysisScope().getPrimaryTopic();
        if (primaryTopic.isPresent() && primaryTopic.get().getAggregationTypeOverride() != null) {
            aggregationMap.put(primaryTopic.get().getId(), primaryTopic.get().getAggregationTypeOverride());
        }

        //  Many secondary topics which could have overridden aggregations
        List<TopicScope> secondaryTopics = context.getAnalysisScope().getSecondaryTopics();
        for (TopicScope secondaryTopic : secondaryTopics) {
            if (secondaryTopic.getAggregationTypeOverride() != null) {
                aggregationMap.put(secondaryTopic.getId(), secondaryTopic.getAggregationTypeOverride());
            }
        }

        return aggregationMap;
    }

    //  Call Vis Recommender and convert result into ChartContent for the predictive chart
    private ChartContent findPredictChart(IVisualizationRecommender visRecommender,
                                          SmartsModule sm,
                                          IRContent ir,
                                          Locale locale) {
        // The IR's topic id is passed to the recommender as the single column to chart.
        String columnId = ir.getTopicId();
        //  Call Vis Recommender for only the predict chart
        List<IRecommendedVisualization> predictRecommendations = new ArrayList<>();
        try {
            VisualizationParameters visParams = new VisualizationParameters();
            visParams.setPredictiveOnly(true);
            predictRecommendations = visRecommender.recommend(null,
                    sm,
                    locale,
                    Arrays.asList(columnId),
                    visParams);
        } catch (RecommendationException e) {
            // Only the message is logged, and generation goes on. The list stays empty, so the IR
            // simply gets no predictive chart.
            LOGGER.error("Vis Recommender failed {}", e.getMessage());
        }

        //  If the recommender returns nothing, no predict chart was created
        if (predictRecommendations.isEmpty()) {
            return null;
        }
        // Only the first recommendation is used.
        return new ChartContent(predictRecommendations.get(0));
    }

    /**
     * Take the generated charts and package them up in a container.
     * The main group holds the predict chart, if any, and the first chart that is not KPI/Singleton.
     * The secondary group holds all remaining charts and is only added when the main group is not empty.
     */
    private Container createContainerForIr(
            String containerTitle,
            IRContent ir,
            ChartContent predictChart,
            Map<IRCombination, IRecommendedVisualization> combinationsToRecommendations) {
        List<ChartContent> chartsContent = new ArrayList<>();
        //  Map the IR's combinations to charts, keeping the combination order
        if (!combinationsToRecommendations.isEmpty()) {
            // Charts follow the IR's combination order, and combinations with no recommendation
            // are dropped.
            chartsContent = ir.getCombinations().stream()
                    .map(comb -> combinationsToRecommendations.get(comb))
                    .filter(Objects::nonNull)
                    .map(chart -> new ChartContent(chart))
                    .collect(Collectors.toList());

        }

        List<ContentGroup> groups = new ArrayList<>();
        ContentGroup mainGroup = new ContentGroup();
        ContentGroup secondaryGroup = new ContentGroup();
        //  Marks the container as holding a predictive chart
        boolean isContainerWithPredictive = false;

        // The predictive chart always comes first and does not count toward the one regular chart,
        // so the main group can hold two charts.
        if (predictChart != null) {
            mainGroup.addContent(predictChart);
            isContainerWithPredictive = true;
        }

        if (!chartsContent.isEmpty()) {
            boolean isMainGroupFull = false;
            for (ChartContent chart : chartsContent) {
                // The first chart that is not KPI or Singleton fills the main group, and every
                // later chart goes to the secondary group. For example, [KPI, Bar, Line] gives
                // main [Bar] and secondary [KPI, Line].
                if (!isMainGroupFull && !NOT_ALLOWED_IN_MAIN_GROUP.contains(chart.getChart().getChartType())) {
                    mainGroup.addContent(chart);
                    isMainGroupFull = true;
                } else {
                    secondaryGroup.addContent(chart);
                }
            }
        }

        //  Only add the group if we have anything to add to it
        if (!mainGroup.getContents().isEmpty()) {
            groups.add(mainGroup);
            if (!secondaryGroup.getContents().isEmpty()) {
                groups.add(secondaryGroup);
            }
        }

        return new Container(containerTitle,
                null,
                groups,
                isContainerWithPredictive);
    }

    //  Find the appropriate name of the column used in this IR
    private String createContainerTitle(IRContent ir, QuickAccessSmartsModule indexedSm) {
        String title;
        // A topic id missing from the module falls back to the raw id as the title.
        ColumnIdentifier colId = indexedSm.getColumnIdentifier(ir.getTopicId());
        if (colId == null) {
            title = ir.getTopicId();
        } else {
            ColumnInfo ci = colId.getColumnInfo();
            // An empty pretty name counts as missing, and the column name is used instead.
            title = (ci.getPrettyName() != null && !ci.getPrettyName().isEmpty())
                    ? ci.getPrettyName()
                    : ci.getName();
        }
        return title;
    }
}
