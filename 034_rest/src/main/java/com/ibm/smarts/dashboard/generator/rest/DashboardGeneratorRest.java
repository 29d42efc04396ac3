/*
 * Turns a JSON dashboard-generation request into a JSON response of aggregated containers, using
 * one shared instance handed out by the synchronized factory methods. generateDashboard parses the
 * request and resolves a smarts module, either from the persistence provider or by building one
 * from an inline temp module. It then turns the primary and secondary topic columns and their
 * filters into an AnalysisScope, which a DashboardGenerator consumes. Every caught exception
 * becomes a GenerateDashboardResponse carrying an error status instead of propagating. shutDown
 * clears the shared instance, so the next factory call builds a fresh one.
 */
package com.ibm.smarts.dashboard.generator.rest;

import com.ibm.bi.platform.moser.common.generated.metadata.Module;
import com.ibm.bi.platform.moser.common.generated.metadata.ObjectFactory;
import com.ibm.bi.platform.moser.common.utils.JoinGraph;
import com.ibm.json.java.JSONObject;
import com.ibm.smarts.ca.api.SmartsCaSystem;
import com.ibm.smarts.ca.builder.SmartsCaModuleBuilderApiImpl;
import com.ibm.smarts.ca.core.impl.SmartsCaCoreHelper;
import com.ibm.smarts.common.modifiers.BaseFilter;
import com.ibm.smarts.common.modifiers.FilterType;
import com.ibm.smarts.common.modifiers.FilterTypeConversionException;
import com.ibm.smarts.common.modifiers.TopBottomFilter;
import com.ibm.smarts.common.util.SmartsModuleUtil;
import com.ibm.smarts.content.recommender.api.AnalysisScope;
import com.ibm.smarts.content.recommender.api.ContentException;
import com.ibm.smarts.content.recommender.api.ContentRecommenderFactory;
import com.ibm.smarts.content.recommender.api.IContentRecommender;
import com.ibm.smarts.content.recommender.api.TopicScope;
import com.ibm.smarts.content.recommender.internal.ContentRecommender;
import com.ibm.smarts.content.recommender.internal.util.Pair;
import com.ibm.smarts.content.recommender.internal.util.QuickAccessSmartsModule;
import com.ibm.smarts.core.api.BaseApi;
import com.ibm.smarts.core.lifecycle.IComponentLifecycle;
import com.ibm.smarts.core.lifecycle.IComponentLifecycleOperations;
import com.ibm.smarts.core.lifecycle.ILifecycleManager;
import com.ibm.smarts.core.lifecycle.IManagedLifecycle;
import com.ibm.smarts.core.lifecycle.LifecycleManager;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.dashboard.generator.api.DashboardGenerator;
import com.ibm.smarts.dashboard.generator.internal.DashboardGeneratorContext;
import com.ibm.smarts.dashboard.generator.schema.core.Artifact;
import com.ibm.smarts.dashboard.generator.schema.core.Container;
import com.ibm.smarts.dashboard.generator.schema.core.ContentType;
import com.ibm.smarts.dashboard.generator.schema.core.SmartsStatus;
import com.ibm.smarts.dashboard.generator.schema.rest.v1.generate.GenerateDashboardRequest;
import com.ibm.smarts.dashboard.generator.schema.rest.v1.generate.GenerateDashboardResponse;
import com.ibm.smarts.fields.recommender.api.InterestingFieldsRecommender;
import com.ibm.smarts.fields.recommender.core.InterestingFieldsRecommenderImpl;
import com.ibm.smarts.model.builder.ModuleInfo;
import com.ibm.smarts.model.builder.SmartsModuleInfo;
import com.ibm.smarts.schema.SmartsModule;
import com.ibm.smarts.smartsmodule.builder.exceptions.SmartsBuilderException;
import com.ibm.smarts.store.api.provider.IPersistenceProvider;
import com.ibm.smarts.system.SmartsSystem;
import com.ibm.smarts.visualization.recommender.api.IVisualizationRecommender;
import com.ibm.smarts.visualization.recommender.api.RecommenderFactory;
import com.ibm.smarts.visualization.recommender.exceptions.InitializationException;
import com.ibm.smarts.visualization.recommender.schema.VisColumn;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DashboardGeneratorRest extends BaseApi
        implements IDashboardGeneratorRest, IComponentLifecycle, IManagedLifecycle {

    private static final Logger LOGGER = LoggerFactory.getLogger(DashboardGeneratorRest.class);

    /**
     * Runtime configuration passed to the factory; null when the instance is built with the
     * recommender-injecting constructor.
     */
    public final Properties config;
    /**
     * Lifecycle manager registered with no extra operations and exposed through
     * getLifecycleManager.
     */
    private final LifecycleManager clh;
    /**
     * Used only to build a smarts module from an inline temp module; null when the
     * recommender-injecting constructor is used.
     */
    private final SmartsCaModuleBuilderApiImpl builderImpl;

    /**
     * Set to null when recommender creation fails in the system-backed constructor.
     */
    private IContentRecommender contentRecommender;
    private IVisualizationRecommender visRecommender;
    /**
     * Fetched once in the system-backed constructor and reused by every generateDashboard call; it
     * is never assigned by the recommender-injecting constructor, so it stays null there.
     */
    private IPersistenceProvider persistenceProvider;

    /**
     * Shared instance, read and written only inside the synchronized static methods, so they all
     * lock on the class.
     */
    private static DashboardGeneratorRest server;

    private SmartsSystem<?> smartsSystem;

    /**
     * Upper bound handed to AnalysisScope.setMaxColumnCombinations for every request.
     */
    private static final int DEFAULT_MAX_COMBINATIONS =  4;

    /**
     * Create a singleton DashboardGeneratorRest.
     *
     * @param config
     *            runtime configuration properties
     *
     * @return the singleton instance of the DashboardGeneratorRest
     */
    public static synchronized DashboardGeneratorRest createDashboardGenerator(Properties config) {
        // With no instance yet, a system is built from the config and started, as the service's
        // listener does.
        if (server == null) {
            SmartsCaSystem system = SmartsCaSystem.with(config);
            system.componentInitialize(new RequestContext());
            // Delegates to the two-argument factory, which repeats the null check under the same
            // reentrant class lock.
            return createDashboardGenerator(config, system);
        }
        return server;
    }

    /**
     * Create a singleton DashboardGeneratorRest that goes directly against the system's built in PersistenceProvider.
     *
     * @param config
     *            runtime configuration properties
     *
     * @param system
     *            the SmartsSystem to be used to talk directly to the PersistenceProvider
     *
     * @return the singleton instance of the DashboardGeneratorRest
     *
     */
    public static synchronized DashboardGeneratorRest createDashboardGenerator(Properties config, SmartsSystem<?> system) {
        // Only the first call's config and system are used; later calls get the existing instance
        // and their arguments are ignored.
        if (server == null) {
            server = new DashboardGeneratorRest(config, system);
        }
        return server;
    }

    /**
     * Releases the singleton instance.
     */
    public static synchronized void releaseServer() {
        // After this, the next factory call constructs a new instance; shutDown calls it.
        server = null;
    }

    /**
     * Creates an instance of the server as specified by the config.
     *
     * @param config
     *            the configuration properties
     * @param system
     *            the smarts system to use
     */
    private DashboardGeneratorRest(Properties config, SmartsSystem<?> system) {
        this.config = config;
        this.smartsSystem = system;
        // The cast requires the system to be a SmartsCaSystem; any other SmartsSystem throws
        // ClassCastException here.
        this.builderImpl = new SmartsCaModuleBuilderApiImpl((SmartsCaSystem) system);

        this.persistenceProvider = system.getStoreProvider().getPersistenceProvider(null);

        // An empty operations array means the manager has no extra lifecycle steps beyond this
        // component.
        this.clh = new LifecycleManager(this, new IComponentLifecycleOperations[0]);

        // An InitializationException is logged and swallowed, so construction still succeeds;
        // contentRecommender is then null, and visRecommender keeps whatever was assigned before
        // the failure.
        try {
            this.visRecommender = RecommenderFactory.createVisualizationRecommender(config, new InterestingFieldsRecommenderImpl(system.getKnowledgeDiscoveryService()));
            this.contentRecommender = ContentRecommenderFactory.getContentRecommender(system.getKnowledgeDiscoveryService());
        } catch (InitializationException e) {
            LOGGER.error("Error creating visualization/content recommender", e);
            this.contentRecommender = null;
        }

    }

    /**
     * Builds an instance around injected recommenders, without a system, config, builder or
     * persistence provider; the content recommender wraps the given fields recommender.
     */
    public DashboardGeneratorRest(IVisualizationRecommender visRecommender, InterestingFieldsRecommender intFieldsRec) {
        this.config = null;
        this.builderImpl = null;
        this.smartsSystem = null;
        this.clh = new LifecycleManager(this, new IComponentLifecycleOperations[0]);
        this.visRecommender = visRecommender;
        this.contentRecommender = new ContentRecommender(intFieldsRec);
    }

    /**
     * Returns a JSON string in every case: OK with containers on success, or a status such as
     * JSON_ERROR_IN_INPUT, SMARTS_MODULE_NOT_FOUND or ERROR, with ContentException statuses mapped
     * in the catch below.
     */
    public String generateDashboard(RequestContext ctx, String request) {

        try {
            GenerateDashboardRequest generateRequest;

            LOGGER.debug("Dashboard REST Request: " + request);
            generateRequest = GenerateDashboardRequest.fromJSON(request);
            // A request that cannot be parsed into a request object is answered with
            // JSON_ERROR_IN_INPUT before any lookup is made.
            if (generateRequest == null) {
                return new GenerateDashboardResponse(SmartsStatus.JSON_ERROR_IN_INPUT).toJSON();
            }

            /* first try to get the source smartsmodule pertaining to the source module under analysis */
            SmartsModule smartsModule = DashboardGeneratorRestUtil.getSmartsModule(ctx, this.persistenceProvider,
                    generateRequest.getSourceModuleId(), generateRequest.getSourceModuleURI(), generateRequest.getSourceModule(),
                    Collections.emptyList(), DashboardGeneratorRestUtil.DASHBOARD_GEN_DEFAULT_SMARTS_MODULE_OPTIONS);

            // An absent temp module gives null; a malformed one raises IOException, which the
            // generic catch turns into ERROR.
            Module module = this.loadTempModule(generateRequest.getTempModule());

            // Analysis needs either a stored smarts module or an inline temp module to build one
            // from.
            if (module == null && smartsModule == null) {
                /* unable to analyze */
                return new GenerateDashboardResponse(SmartsStatus.SMARTS_MODULE_NOT_FOUND).toJSON();
            }

            // Primary id first, then secondary ids in request order; duplicates are kept here.
            List<String> primaryAndSecondaryIds = new ArrayList<>();
            if (generateRequest.getPrimaryTopicColumnId() != null) {
                primaryAndSecondaryIds.add(generateRequest.getPrimaryTopicColumnId());
            }
            if (!generateRequest.getSecondaryTopicColumns().isEmpty()) {
                // Each VisColumn can carry several ids, so they are flattened, e.g. columns with
                // ids [a,b] and [c] give [a,b,c].
                List<String> ids = generateRequest.getSecondaryTopicColumns().stream().flatMap(visColumn -> visColumn.getId().stream())
                        .collect(Collectors.toList());
                primaryAndSecondaryIds.addAll(ids);
            }

            boolean shapedModule = generateRequest.getShapedModule();

            // The temp module id wins when present; otherwise the source module id is used. For a
            // shaped module with no temp id the error is only logged and processing continues.
            String effectiveModuleId = generateRequest.getTempModuleId();
            if (StringUtils.isBlank(effectiveModuleId)) {
                if (shapedModule) {
                    LOGGER.error("Missing tempModuleId parameter. The tempModuleId must be provided when shapedModule is set to true.");
                }
                effectiveModuleId = generateRequest.getSourceModuleId();
            }

            // The result replaces module, and the branches below test this narrowed value rather
            // than the parsed one.
            module = SmartsModuleUtil.shrinkWrapModuleColumnInput(ctx, effectiveModuleId, module, primaryAndSecondaryIds);

            Map<String, Set<String>> joinableColumns = new HashMap<>();
            // The join graph is consulted only for an unshaped, finished smarts module with no
            // temp module left and at least one requested column. Each requested column maps to
            // the set of its related column ids, e.g. [A,B] gives {A: related(A), B: related(B)}.
            // A repeated id overwrites its own entry.
            if (!shapedModule && SmartsModuleUtil.isDone(smartsModule)) {
                if (smartsModule != null && module == null && effectiveModuleId != null && !primaryAndSecondaryIds.isEmpty()) {
                    Optional<JoinGraph> joinGraphOptional = SmartsModuleUtil.getJoinGraph(ctx, effectiveModuleId);
                    if (joinGraphOptional.isPresent()) {
                        JoinGraph joinGraph = joinGraphOptional.get();
                        for (String columnId : primaryAndSecondaryIds) {
                            List<String> columnIds = new ArrayList<>();
                            columnIds.add(columnId);
                            List<String> relatedColumnIds = SmartsModuleUtil.getRelatedColumnIds(joinGraph, columnIds);
                            joinableColumns.put(columnId, relatedColumnIds.stream().collect(Collectors.toSet()));
                        }
                    }
                }
            } else if (module != null) {
                ModuleInfo moduleInfo = new ModuleInfo(null, module, true);
                SmartsModuleInfo smartsModuleInfo = new SmartsModuleInfo(null, smartsModule);
                try {
                    smartsModule = this.builderImpl.createSmartsModule(ctx, moduleInfo, smartsModuleInfo, null, null, DashboardGeneratorRestUtil.DASHBOARD_GEN_DEFAULT_SMARTS_MODULE_OPTIONS);
                } catch (SmartsBuilderException e) {
                    return new GenerateDashboardResponse(SmartsStatus.ERROR).toJSON();
                }
            }

            // This also covers the case where neither branch above produced a smarts module.
            if (smartsModule == null) {
                return new GenerateDashboardResponse(SmartsStatus.SMARTS_MODULE_NOT_FOUND).toJSON();
            }

            /*
             * Set the std system store query header attribute so that the system's provider can build the query.
             */

            this.setContextAttribute(ctx, generateRequest.getSourceModuleId());

            // The primary scope takes the first TOP_BOTTOM filter whose byColumn or columnId
            // equals the primary id, with weight 0.0 and the flag true. Example: for primary "p",
            // a filter on column "s" by "p" matches, while one on "s" by "q" is skipped.
            TopicScope primaryTopicScope = null;
            if (generateRequest.getPrimaryTopicColumnId() != null) {
                String primary = generateRequest.getPrimaryTopicColumnId();
                Optional<TopBottomFilter> primaryFilter = generateRequest.getPrimaryTopicFilter().stream()
                        .filter(f -> f.getType().equals(FilterType.TOP_BOTTOM)).map(f -> {
                            TopBottomFilter topBottom;
                            try {
                                topBottom = f.toTopBottomFilter();
                                if (topBottom.getByColumn().equals(primary) || topBottom.getColumnId().equals(primary)) {
                                    return topBottom;
                                } else {
                                    /*
                                     * this filter does not apply to the primary topic, but rather a
                                     * secondary topic.
                                     */
                                    return null;
                                }
                            } catch (FilterTypeConversionException e) {
                                // Filters that fail conversion become null and are dropped by the
                                // nonNull filter below.
                                return null;
                            }
                        }).filter(Objects::nonNull).findFirst();
                primaryTopicScope = new TopicScope(generateRequest.getPrimaryTopicColumnId(), 0.0, true,
                        primaryFilter.isPresent() ? primaryFilter.get() : null, null);
            }

            // Secondary scopes carry their own TOP_BOTTOM filters, matched by column id.
            List<TopicScope> secondaryTopicScopes = createSecondaryTopicsFromRequest(generateRequest.getSecondaryTopicColumns(),
                    generateRequest.getSecondaryTopicFilters());

            /* overwrite the default aggregation with the one from the request */
            this.setAggregationsForTopicScopes(secondaryTopicScopes, generateRequest.getSecondaryTopicColumns());

            AnalysisScope analysisScope = null;
            // The primary scope is passed only alongside a non-empty secondary list; a primary
            // column with no secondaries is analysed through the secondary-only constructor, which
            // drops the primary scope.
            if (primaryTopicScope != null && !secondaryTopicScopes.isEmpty()) {
                analysisScope = new AnalysisScope(smartsModule, generateRequest.getSourceType(), ctx.productLocale,
                        primaryTopicScope, secondaryTopicScopes);
            } else {
                analysisScope = new AnalysisScope(smartsModule, generateRequest.getSourceType(), ctx.productLocale,
                        secondaryTopicScopes);
            }

            boolean isRequestIncludePredict = generateRequest.isIncludePredictiveCharts();
            // The same flag is also set on the generator context below, so scope and context agree
            // on predictive charts.
            analysisScope.setIncludePredictiveCombinations(isRequestIncludePredict);
            analysisScope.setIncludedColumns(generateRequest.getIncludedColumns());
            analysisScope.setExcludedColumns(generateRequest.getExcludedColumns());

            // The source module id is the asset queried, even when a temp module id drove module
            // resolution.
            analysisScope.setQueryableAssetId(generateRequest.getSourceModuleId());
            analysisScope.setMaxColumnCombinations(DEFAULT_MAX_COMBINATIONS);
            analysisScope.setGuidedDashboard(generateRequest.getGuidedDashboard());
            analysisScope.setJoinableColumnMap(joinableColumns);

            // TOP_BOTTOM filters already live inside the topic scopes, so only the remaining
            // filters are collected here: primary ones first, then secondary ones.
            List<BaseFilter> primaryFiltersOtherThanTopBottom = generateRequest.getPrimaryTopicFilter().stream()
                    .filter(f -> !f.getType().equals(FilterType.TOP_BOTTOM)).collect(Collectors.toList());
            List<BaseFilter> secondaryFiltersOtherThanTopBottom = generateRequest.getSecondaryTopicFilters().stream()
                    .filter(f -> !f.getType().equals(FilterType.TOP_BOTTOM)).collect(Collectors.toList());
            List<BaseFilter> filtersOtherThanTopBottom = new ArrayList<>(primaryFiltersOtherThanTopBottom);
            filtersOtherThanTopBottom.addAll(secondaryFiltersOtherThanTopBottom);
            analysisScope.setFilters(filtersOtherThanTopBottom);

            // Only CHART artifacts contribute, and each contributes all of its instance strings;
            // other artifact types are ignored.
            Function<List<Artifact>, List<String>> getChartsFromArtifacts = art -> art.stream()
                    .filter(a -> a.getType().equals(ContentType.CHART)).flatMap(a -> a.getInstances().stream())
                    .collect(Collectors.toList());

            List<String> includedChartsFromRequest = getChartsFromArtifacts.apply(generateRequest.getIncludedArtifacts());
            List<String> excludedChartsFromRequest = getChartsFromArtifacts.apply(generateRequest.getExcludedArtifacts());

            // The context bundles both recommenders, the request context, the scope and the
            // resolved smarts module for the generator.
            DashboardGeneratorContext dashboardGeneratorContext = new DashboardGeneratorContext(this.contentRecommender,
                    this.visRecommender, ctx, analysisScope, smartsModule);
            dashboardGeneratorContext.setIncludedCharts(includedChartsFromRequest);
            dashboardGeneratorContext.setExcludedCharts(excludedChartsFromRequest);
            dashboardGeneratorContext.setIncludePredictChart(isRequestIncludePredict);
            DashboardGenerator dashboardGenerator = new DashboardGenerator(dashboardGeneratorContext);

            // Aggregated containers from the generator form the successful response body.
            List<Container> aggregatedContainers = dashboardGenerator.getAggregatedIrs();
            return new GenerateDashboardResponse(SmartsStatus.OK, aggregatedContainers).toJSON();

        } catch (ContentException e) {
            LOGGER.error("Error generating dashboard - ContentException", e);
            // Only NO_RELATED_COMBINATIONS gets a specific status; any other content status maps
            // to GENERAL_NO_RESULTS.
            switch (e.getSmartsStatus()) {
            case NO_RELATED_COMBINATIONS:
                return new GenerateDashboardResponse(SmartsStatus.NO_MEASURE_NO_RESULTS).toJSON();
            default:
                return new GenerateDashboardResponse(SmartsStatus.GENERAL_NO_RESULTS).toJSON();
            }
        } catch (Exception e) {
            LOGGER.error("Error generating dashboard", e);
            return new GenerateDashboardResponse(SmartsStatus.ERROR).toJSON();
        }
    }

    /**
     * Creates one topic scope per distinct secondary column id, attaching the matching top/bottom filter if any.
     *
     * @param secondaryTopicColumns
     *            the secondary topic columns
     * @param secondaryTopicFilters
     *            the filters for the secondary topics
     * @return the list of secondary topic scopes
     */
    private List<TopicScope> createSecondaryTopicsFromRequest(List<VisColumn> secondaryTopicColumns, List<BaseFilter> secondaryTopicFilters) {

        // Without secondary columns the filters are ignored and an immutable empty list is
        // returned.
        if (secondaryTopicColumns.isEmpty()) {
            return Collections.emptyList();
        }

        // Maps column id to its TOP_BOTTOM filter; for a repeated column id the first filter is
        // kept, and filters that fail conversion are skipped.
        Map<String, TopBottomFilter> topBottomMapForSecondary = secondaryTopicFilters.stream()
                .filter(f -> f.getType().equals(FilterType.TOP_BOTTOM)).map(f -> {
                    try {
                        return new Pair<String, TopBottomFilter>(f.getColumnId(), f.toTopBottomFilter());
                    } catch (FilterTypeConversionException e) {
                        return null;
                    }
                }).filter(Objects::nonNull).collect(Collectors.toMap(p -> p.getLeft(), p -> p.getRight(), (a, b) -> a));

        // Ids are flattened and de-duplicated in first-seen order, e.g. [[x,y],[y]] gives scopes x
        // and y, each with weight 0.0, flag false and its filter, or null when it has none.
        return secondaryTopicColumns.stream().flatMap(visColumn -> visColumn.getId().stream()).distinct()
                .map(id -> new TopicScope(id, 0.0, false, topBottomMapForSecondary.get(id), null)).collect(Collectors.toList());
    }

    /**
     * Set the aggregation types for the list of secondary topic scopes.
     *
     * @param secondaryTopicScopes
     *            the list of secondary topics
     * @param visColumns
     *            the VisColumns
     */
    private void setAggregationsForTopicScopes(List<TopicScope> secondaryTopicScopes, List<VisColumn> visColumns) {
        // Each scope takes the aggregation of the first VisColumn that lists its id and has a
        // non-null aggregation; without one it keeps its default.
        for (TopicScope secondaryTopic : secondaryTopicScopes) {
            Optional<VisColumn> visColumn = visColumns.stream()
                    .filter(visCol -> visCol.getId().contains(secondaryTopic.getId()) && visCol.getAggregation() != null).findFirst();
            if (visColumn.isPresent()) {
                secondaryTopic.setAggregationType(visColumn.get().getAggregation());
            }
        }
    }

    /**
     * The query engine requires the moduleUri that the clients would not generally provide nor would the clients want
     * (conceptually) to provide the moduleUri, they only know the moduleId so this method handles the actual URI for
     * the system's provider.
     *
     * @param context
     *            the request context to set the attribute on
     * @param moduleId
     *            the id of the module
     */
    private void setContextAttribute(RequestContext context, String moduleId) {
        // A null or empty id leaves the context untouched, so no module URI attribute is added.
        if (moduleId != null && !moduleId.isEmpty()) {
            String moduleUri = SmartsCaCoreHelper.buildModuleUriPath(moduleId);
            // The URI is derived from the id, so clients only need to send the module id.
            context.setAttribute("com.ibm.smarts.common.rest.moduleUri", moduleUri);
        }
    }

    /**
     * Parses the temp module JSON string into a metadata Module; null input yields null, and parse
     * failures propagate as IOException.
     */
    private Module loadTempModule(String tempModule) throws IOException {
        if (tempModule != null) {
            JSONObject tempModuleJson = JSONObject.parse(tempModule);
            return Module.fromJSON(tempModuleJson, new ObjectFactory());
        }

        return null;
    }

    /**
     * Maps the Columns to datasets and then returns the datasetIds of the datasets containing the columns passed in
     * primaryAndSecondaryIds
     *
     * @param sm
     *            the Smarts Module for searching for dataset hints
     * @param primaryAndSecondaryIds
     *            the list of column ids for mapping to datasets
     * @return the list of dataset ids when there are 2 or more datasets that contain the columns
     */
    private List<String> getDatasetIdsFromColumns(SmartsModule sm, List<String> primaryAndSecondaryIds) {
        QuickAccessSmartsModule quick = new QuickAccessSmartsModule(sm);
        List<String> datasetIds = primaryAndSecondaryIds.stream().map(colId -> {
            return quick.getDatasetInfo(colId) != null ? quick.getDatasetInfo(colId).getId() : null;
        }).filter(Objects::nonNull).distinct().collect(Collectors.toList());

        return datasetIds.size() > 1 ? datasetIds : Collections.emptyList();
    }

    @Override
    public ILifecycleManager getLifecycleManager() {
        return this.clh;
    }

    @Override
    public void initialize(RequestContext rc) {
        // Only logs; the instance is already fully built by its constructor.
        LOGGER.info("<TCL> Component initialize visualization recommender");
    }

    @Override
    public void shutDown(RequestContext rc) {
        // Clearing the shared instance lets a later factory call create a new one.
        DashboardGeneratorRest.releaseServer();
        LOGGER.info("<TCL> Component shutdown visualization recommender");
    }

}
