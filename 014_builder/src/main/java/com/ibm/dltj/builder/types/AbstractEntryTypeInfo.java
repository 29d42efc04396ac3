package com.ibm.dltj.builder.types;

import com.ibm.dltj.builder.BuildStopException;
import com.ibm.dltj.builder.Log;
import com.ibm.dltj.builder.codegen.AutoGlossClassContainer;
import com.ibm.dltj.builder.codegen.AutoGlossClassHandler;
import com.ibm.dltj.builder.proxy.ContainerGlossProxy;
import com.ibm.dltj.builder.proxy.ProxyFactory;
import com.ibm.dltj.gloss.MidGloss;

/**
 * This is the base class for entry type infos.
 */
abstract class AbstractEntryTypeInfo extends BaseTypeInfo implements TypeInfo, AutoGlossClassContainer
{
	protected final AutoGlossClassHandler  _autoGloss;
	protected final ContainerGlossProxy    _glossProxy;

	AbstractEntryTypeInfo(String elName, AnnotationInfo annotations, AnnotationTypeData typeData, ProxyFactory proxyFactory)
		throws BuildStopException
	{
		super(annotations, typeData);
		
		ContainerGlossProxy proxy = null;
		AutoGlossClassHandler autoGloss = null;
		
        GlossName glossName = _typeData.getGlossName();
        
        //With a UIMA type the only standard Gloss allowed is MidGloss. It is
        //dropped so that the gloss class is generated automatically.
		if(_typeData.getUimaType() != null && glossName != null 
				&& glossName.isStandardGloss())
		{
			if(!glossName.getName().equals(MidGloss.class.getName()))
			{
				Log.logError("error.uimanotmidgloss");
				throw new BuildStopException();
			}
			glossName = null;
			_typeData.setGlossName(glossName);
		}
		                
		if(glossName != null && !glossName.isUserGloss())
			proxy = proxyFactory.getContainerGlossProxy(glossName, elName);
		else
			autoGloss = new AutoGlossClassHandler();
		
		_glossProxy = proxy;
		_autoGloss = autoGloss;
	}
			
	@Override
	public void setAutoGlossClass(Class<?> autoGlossClass)
	{
		// Only valid when no container gloss proxy was created; otherwise _autoGloss is null.
		_autoGloss.setAutoGlossClass(autoGlossClass);
	}
	
	/**
	 * Verify that the data in the TypeData is valid for the uima annotation.
	 */
	@Override
	public void validateUimaData() throws BuildStopException
	{
		// Entry-type appinfo must not carry a UIMA type system or feature; either one stops the
		// build.
		if(_typeData.getUimaTypeSystem() != null)
		{
			Log.logError("error.uimatypesyspos");
			throw new BuildStopException();
		}
		if(_typeData.getUimaFeature() != null)
		{
			Log.logError("error.uimafeaturepos");
			throw new BuildStopException();
		}
	}

	@Override
	public boolean isDictionaryEntry()
	{
		return false;
	}
	
}
