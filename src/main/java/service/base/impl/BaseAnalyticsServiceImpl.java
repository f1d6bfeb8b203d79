/*
 * Empty implementation of BaseAnalyticsService with no behaviour of its own.
 */
package service.base.impl;

import service.base.BaseAnalyticsService;

public class BaseAnalyticsServiceImpl implements BaseAnalyticsService {

}
