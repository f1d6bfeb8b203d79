/*
 * Declares an interface with no members, so implementing it requires no methods.
 */
package service.base;

public interface BaseAnalyticsService {
}
