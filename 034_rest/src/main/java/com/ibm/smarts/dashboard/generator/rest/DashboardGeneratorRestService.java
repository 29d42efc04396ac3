package com.ibm.smarts.dashboard.generator.rest;

import com.ibm.smarts.core.rest.server.AbstractRestService;

import javax.ws.rs.ApplicationPath;

/**
 * JAX-RS application for the Dashboard Generator REST API.
 */
@ApplicationPath("/v1")
public class DashboardGeneratorRestService extends AbstractRestService {

}
