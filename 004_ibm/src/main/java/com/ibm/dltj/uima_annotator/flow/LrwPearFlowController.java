package com.ibm.dltj.uima_annotator.flow;

import com.ibm.langware.annotator.Copyright;

import java.util.ArrayList;
import java.util.List;

import org.apache.uima.cas.CAS;
import org.apache.uima.flow.CasFlowController_ImplBase;
import org.apache.uima.flow.Flow;
import org.apache.uima.flow.FlowControllerContext;
import org.apache.uima.resource.ResourceInitializationException;

/**
 * The LrwPearFlowController is used to direct the general workflow of the pear.  The stage
 * names are processed in the order they are listed.
 * 
 *  Explicitly, the configuration value "RunIds" should be set to a list of the analysis engine names 
 *  of the embedded engines that you want the flow controller to run in a given order.
 *  
 *  Run ids can be prefaced with simple flow control directives:
 *   <NL>
 *   <LI> "*id" : run the flow mapped to the given stage identifier.</LI>
 *   <LI> "!id" : the "RunIds" of the given group name conditional stages; only the first flow which passes
 *         its test condition is executed. The final entry is an "else" clause and is run if all of the
 *         test conditions are false</LI>
 *   <LI> "&gt;id" : the "RunIds" of the given group build a chunk stage; the first and last entries are
 *         passed to the chunk stage and the entries in between are its inner stages.</LI> 
 *   </NL>
 *   <p>
 *   A condition for a flow group is specified by its "ConditionType", "ConditionFeature" and
 *   "ConditionValues" configuration values.  Groups without a "ConditionType" are run unconditionally.
 */

@Copyright("\n\n(C) Copyright IBM Corp. 2006, 2012.\n\n")
public class LrwPearFlowController extends CasFlowController_ImplBase
{
  @Override
  public void initialize(FlowControllerContext context) throws ResourceInitializationException {
    super.initialize(context);
  }
  
  /**
   * A new LrwFlow is built for every CAS from the stage tree rooted at configuration group "0".
   * The tree is rebuilt from configuration on each call.
   */
  public Flow computeFlow(CAS cas) {
    LrwFlow flow = new LrwFlow(getContext().getLogger());
    flow.addFlowStages(getStages("0"));
    flow.computeFlow(cas);
    return flow;
  }
  
  /**
   * Reads the group's "RunIds". If the group has a "ConditionType", its stages are wrapped in one
   * ConditionalFlowStage, so the returned list then has exactly one element. getSwitchStage
   * depends on this when it takes element 0.
   */
  private List<IFlowStage> getStages(String configName) {
    final List<IFlowStage> flowStages = getStages((String[])getContext().getConfigParameterValue(configName, "RunIds"));

    // If there's no condition, just return the stages directly
    if (getContext().getConfigParameterValue(configName, "ConditionType") == null) {
      return flowStages;
    }
    // Otherwise create a single ConditionalFlowStage and return a list containing it
    else {
      List<IFlowStage> result = new ArrayList<IFlowStage>(1);
      result.add(getConditionStage(configName, flowStages));
      return result;
    }
  }

  /**
   * Consecutive plain ids are batched into one FixedFlowStage. Each directive flushes the pending
   * batch first, so stages keep the order of their ids. For example, ["a","b","*g","c"] gives
   * Fixed[a,b], then the stages of group g, then Fixed[c]. An empty array gives an empty list.
   */
  private List<IFlowStage> getStages(String[] runIds) {
    final List<IFlowStage> result = new ArrayList<IFlowStage>();
    List<String> pendingFixedIds = new ArrayList<String>();
    for (String runId : runIds) {
      if (runId.startsWith("*")) {
        handlePendingFixedIds(result, pendingFixedIds);
        // A "*" refers to another stage group to be run
        result.addAll(getStages(runId.substring(1)));
      }
      else if (runId.startsWith("!")) {
        handlePendingFixedIds(result, pendingFixedIds);
        result.add(getSwitchStage(runId.substring(1)));
      }
      else if (runId.startsWith(">")) {
        handlePendingFixedIds(result, pendingFixedIds);
        ChunkFlowStage chunkFlowStage = getChunkStage(runId.substring(1));
        result.add(chunkFlowStage);
      }
      else {
        // keep accumulating ids if there's no command on them 
        pendingFixedIds.add(runId);
      }
    }  
    // Flush any plain ids that follow the last directive.
    handlePendingFixedIds(result, pendingFixedIds);
    return result;
  }

  @SuppressWarnings("unchecked")
  private SwitchFlowStage getSwitchStage(String configName) {
    // Needs at least one entry. Every entry except the last must name a group with a
    // "ConditionType", so that getStages returns a single ConditionalFlowStage. A leading "*" on
    // an entry is optional and is stripped.
    String[] runIds = (String[])getContext().getConfigParameterValue(configName, "RunIds");
    // All elements but the last one are ConditionFlowStages, so create them and put them in a list
    List<ConditionalFlowStage> testStages = new ArrayList<ConditionalFlowStage>(runIds.length-1);
    for (int i = 0; i < runIds.length-1; i++) {
      String runId = runIds[i];
      if (runId.startsWith("*")) {
        runId = runId.substring(1);
      }
      testStages.add((ConditionalFlowStage)getStages(runId).get(0));
    }
    // The last element is a list to be run if none of the above stages were triggered, so create a ConditionalFlowStage with
    // a TrueFlowCondition but a list of stages that should be invoked if reached, just like the above elements
    String runId = runIds[runIds.length-1];
    if (runId.startsWith("*")) {
      runId = runId.substring(1);
    }
    // If the else group has its own condition, it has already been wrapped by getStages and sits
    // inside this always-true stage. That means the else branch can still produce nothing.
    ConditionalFlowStage elseStage = new ConditionalFlowStage(new TrueFlowCondition(), getStages(runId));
    
    return new SwitchFlowStage(testStages, elseStage);
  }

  private ChunkFlowStage getChunkStage(String configName) {
    // Needs at least two entries. The first and last are handed to ChunkFlowStage as they are. The
    // middle ones are parsed with the same directives. For example, ["s","x","*g","e"] gives inner
    // stages Fixed[x] plus the stages of g.
    String[] runIds = (String[])getContext().getConfigParameterValue(configName, "RunIds");
    // The first and last elements are passed to the chunk stage; the ones in between are its inner stages,
    // so create a list of those stage IDs
    String[] innerRunIds = new String[runIds.length-2];
    System.arraycopy(runIds, 1, innerRunIds, 0, runIds.length-2);
    List<IFlowStage> innerStages = getStages(innerRunIds);
    
    ChunkFlowStage chunkStage = new ChunkFlowStage(runIds[0], 
                                                   innerStages,
                                                   runIds[runIds.length-1]);
    return chunkStage;
  }  
  
  /**
   * Does nothing when the batch is empty, so back-to-back directives never add a FixedFlowStage
   * with no ids.
   */
  private static void handlePendingFixedIds(List<IFlowStage> result, List<String> pendingFixedIds) {
    if (!pendingFixedIds.isEmpty()) {
      // If we've encountered what looks like a list of simple IDs to run, create a FixedFlowStage for them
      result.add(new FixedFlowStage(pendingFixedIds));
      pendingFixedIds.clear();
    }
 } 
  
  /**
   * All three parameters are read from the same group that supplied the "ConditionType". Any that
   * are absent are passed on as null.
   */
  private ConditionalFlowStage getConditionStage(String configName, List<IFlowStage> flowStages) {
    String conditionType = (String)getContext().getConfigParameterValue(configName, "ConditionType");
    String conditionFeature = (String)getContext().getConfigParameterValue(configName, "ConditionFeature");
    String[] conditionValues = (String[])getContext().getConfigParameterValue(configName, "ConditionValues");
    
    FeatureFlowCondition condition = new FeatureFlowCondition(conditionType, 
                                                              conditionFeature, 
                                                              conditionValues);
    return new ConditionalFlowStage(condition, flowStages);
   }

  
  @Override
  public void destroy() {
    super.destroy();
  }
}
