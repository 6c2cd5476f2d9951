/*
 * Builds the URLs for sync-service requests. Each method fills the placeholders of a URI template
 * rooted at MPSharedConfig.syncURL from a map of values and returns the generated string. Every
 * URL ends with v=6, and most carry solutionId and a language as lr. locationsUrl can add the keys
 * of the given user roles, datasetUrl leaves out lr when the language is null, and
 * derivedGeometryUrl puts its apiKey argument in as the solutionId. The base URL is read on each
 * call, so a change to syncURL affects every URL built afterwards.
 */
package com.quadarix.core;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.List;

class SyncUrls {

    static String solutionsUrl(final String solutionId) {
        HashMap<String, String> data = new HashMap<>(1);
        MPUriTemplate uri = new MPUriTemplate(MPSharedConfig.syncURL + "/sync/solutions?solutionId={solutionId}&v=6");

        data.put("solutionId", solutionId);
        return uri.generate(data);
    }

    /**
     * lr is always part of this template, unlike datasetUrl, which drops it for a null language.
     */
    static String appConfigUrl(final String solutionId, final String language) {
        HashMap<String, String> data = new HashMap<>(2);
        MPUriTemplate uri = new MPUriTemplate(MPSharedConfig.syncURL + "/sync/appconfig?solutionId={solutionId}&lr={lang}&v=6");

        data.put("solutionId", solutionId);
        data.put("lang", language);
        return uri.generate(data);
    }

    static String locationsUrl(final String solutionId, final String language, @Nullable List<MPUserRole> userRole) {
        HashMap<String, String> data = new HashMap<>(2);
        String repStr = MPSharedConfig.syncURL + "/sync/locations?solutionId={solutionId}&lr={lang}&v=6";

        // The role parameter is added to the template only for a non-empty list. An empty list
        // still puts an empty appUserRoleIds value in the map, but the template has no placeholder
        // for it.
        if (userRole != null && !userRole.isEmpty()) {
            repStr = MPSharedConfig.syncURL + "/sync/locations?solutionId={solutionId}&lr={lang}&appUserRoleIds={appUserRoleIds}&v=6";
        }

        MPUriTemplate uri = new MPUriTemplate(repStr);
        if (userRole != null) {
            StringBuilder rolesConcat = new StringBuilder();
            for (MPUserRole role : userRole) {
                // Keys are joined in list order with commas and no spaces; for example, roles with
                // keys "a" and "b" give the value "a,b".
                rolesConcat.append(rolesConcat.length() == 0 ? role.getKey() : "," + role.getKey());
            }
            data.put("appUserRoleIds", rolesConcat.toString());
        }
        data.put("solutionId", solutionId);
        data.put("lang", language);

        return uri.generate(data);
    }

    static String buildingsUrl(final String solutionId, final String language) {
        HashMap<String, String> data = new HashMap<>(2);
        MPUriTemplate uri = new MPUriTemplate(MPSharedConfig.syncURL + "/sync/buildings?solutionId={solutionId}&lr={lang}&v=6");

        data.put("solutionId", solutionId);
        data.put("lang", language);

        return uri.generate(data);
    }

    static String categoriesUrl(final String solutionId, final String language) {
        HashMap<String, String> data = new HashMap<>(1);
        MPUriTemplate uri = new MPUriTemplate(MPSharedConfig.syncURL + "/sync/categories?solutionId={solutionId}&lr={lang}&v=6");

        data.put("solutionId", solutionId);
        data.put("lang", language);

        return uri.generate(data);
    }

    /**
     * @param solutionId solution id
     * @param language optional language. If null, no language is requested.
     */
    static String datasetUrl(final String solutionId, final String language) {
        HashMap<String, String> data = new HashMap<>(2);

        // The template is built in pieces so that lr appears only for a non-null language. With
        // "en" it becomes /sync/dataset?solutionId={solutionId}&lr={lang}&v=6, and with null it
        // becomes /sync/dataset?solutionId={solutionId}&v=6.
        String repStr = MPSharedConfig.syncURL + "/sync/dataset?solutionId={solutionId}";
        data.put("solutionId", solutionId);

        if (language != null) {
            repStr += "&lr={lang}";
            data.put("lang", language);
        }
        repStr += "&v=6";

        MPUriTemplate uri = new MPUriTemplate(repStr);
        return uri.generate(data);
    }


    static String derivedGeometryUrl(final String polygonId, final String apiKey) {
        HashMap<String, String> data = new HashMap<>(1);
        MPUriTemplate uri = new MPUriTemplate(MPSharedConfig.syncURL + "/sync/derivedgeometry?solutionId={solutionId}&geometryTypes={geometryType}&v=6");

        // The apiKey argument fills solutionId and polygonId fills geometryTypes, so callers pass
        // the solution identifier as apiKey.
        data.put("solutionId", apiKey);
        data.put("geometryType", polygonId);

        return uri.generate(data);
    }

    static String graphUrl(final String solutionId, final String language) {
        HashMap<String, String> data = new HashMap<>(2);
        MPUriTemplate uri = new MPUriTemplate(MPSharedConfig.syncURL + "/sync/graph?solutionId={solutionId}&lr={lang}&v=6");

        data.put("solutionId", solutionId);
        data.put("lang", language);

        return uri.generate(data);
    }

    static String routeLayerUrl(final String solutionId, final String language) {
        HashMap<String, String> data = new HashMap<>(2);
        MPUriTemplate uri = new MPUriTemplate(MPSharedConfig.syncURL + "/sync/routelayer?solutionId={solutionId}&lr={lang}&v=6");

        data.put("solutionId", solutionId);
        data.put("lang", language);

        return uri.generate(data);
    }

    static String appUserRolesUrl(final String solutionId, final String language) {
        HashMap<String, String> data = new HashMap<>(2);
        MPUriTemplate uri = new MPUriTemplate(MPSharedConfig.syncURL + "/sync/appuserroles?solutionId={solutionId}&lr={lang}&v=6");

        data.put("solutionId", solutionId);
        data.put("lang", language);

        return uri.generate(data);
    }

    static String venuesUrl(final String solutionId, final String language) {
        HashMap<String, String> data = new HashMap<>(2);
        MPUriTemplate uri = new MPUriTemplate(MPSharedConfig.syncURL + "/sync/venues?solutionId={solutionId}&lr={lang}&v=6");

        data.put("solutionId", solutionId);
        data.put("lang", language);

        return uri.generate(data);
    }
}
