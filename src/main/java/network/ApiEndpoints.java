/*
 * Holds a singleton instance and two fixed lists of three base URLs each, a primary list and a
 * fallback list. The two lists hold the same entries in the same order.
 */
package network;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class ApiEndpoints {

    public static final ApiEndpoints INSTANCE = new ApiEndpoints();

    public static final List<String> primaryEndpoints = CollectionsKt.listOf(
            "https://endpoint-one.example/api/",
            "https://endpoint-two.example/api/",
            "https://endpoint-three.example/api/"
    );

    public static final List<String> fallbackEndpoints = CollectionsKt.listOf(
            "https://endpoint-one.example/api/",
            "https://endpoint-two.example/api/",
            "https://endpoint-three.example/api/"
    );
}
