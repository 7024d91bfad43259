/*
 * Checks how a templated URI such as /orders/{number} matches concrete paths, depending on the
 * variable's name and the segment counts, and how a blacklist rule with or without a method
 * matches a request.
 */
package ai.caltevik.apisuite.mirror.models.data;

import ai.caltevik.apisuite.mirror.models.constant.HttpRequestMethod;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;

class URIMatchingTest {

    private static URI path(String uriPath) {
        // A request path, built so that braces, if any, are not taken as a template.
        return URI.getNonTemplatedURI(uriPath);
    }

    /**
     * Matching is checked in both directions, and a match must also give equal hash codes, so that
     * matching URIs find each other in hash-based maps.
     */
    private static void assertMatches(String template, String uriPath, boolean matches) {
        URI templated = URI.getURIFrom(template);
        assertThat(templated.isHasPathVariable()).isTrue();
        assertThat(templated.equals(path(uriPath))).as(template + " ~ " + uriPath).isEqualTo(matches);
        assertThat(path(uriPath).equals(templated)).as(uriPath + " ~ " + template).isEqualTo(matches);
        if (matches) {
            assertThat(templated.hashCode()).isEqualTo(path(uriPath).hashCode());
        }
    }

    @Test
    void literalPathsMatchOnlyTheSamePath() {
        assertThat(URI.getURIFrom("/orders/list")).isEqualTo(path("/orders/list"));
        assertThat(path("/orders/list")).isNotEqualTo(path("/orders/item"));
        assertThat(URI.getURIFrom("/orders/list").isHasPathVariable()).isFalse();
    }

    @Test
    void eachTemplateTypeMatchesFittingValuesOnly() {
        // {number} takes only digits, {uuid} only a UUID, {string} rejects digits, and {id} takes
        // either.
        assertMatches("/orders/{number}", "/orders/42", true);
        assertMatches("/orders/{number}", "/orders/abc", false);
        assertMatches("/orders/{uuid}/items", "/orders/123e4567-e89b-12d3-a456-426614174000/items", true);
        assertMatches("/orders/{uuid}/items", "/orders/abc/items", false);
        assertMatches("/orders/{string}", "/orders/abc", true);
        assertMatches("/orders/{string}", "/orders/42", false);
        assertMatches("/orders/{id}", "/orders/abc", true);
        assertMatches("/orders/{id}", "/orders/42", true);
        // Literal segments after a variable still have to be equal.
        assertMatches("/orders/{id}/items", "/orders/42/lines", false);
    }

    @Test
    void segmentCountsMustAgree() {
        // A template matches only paths with the same number of segments.
        assertMatches("/orders/{number}", "/orders/42/items", false);
        assertMatches("/orders/{number}", "/orders", false);
    }

    @Test
    void blackListRuleHoldsForItsMethodOrForAllWithout() throws Exception {
        ObjectMapper objectMapper = new ObjectMapper();
        BlackListRule getHealth = objectMapper.readValue("{\"uri\":\"/health\",\"method\":\"GET\"}", BlackListRule.class);
        // A rule without a method applies to every method.
        BlackListRule anyOrder = objectMapper.readValue("{\"uri\":\"/orders/{number}\"}", BlackListRule.class);

        assertThat(getHealth.matchesUri(path("/health"), HttpRequestMethod.GET)).isTrue();
        assertThat(getHealth.matchesUri(path("/health"), HttpRequestMethod.POST)).isFalse();
        assertThat(getHealth.matchesUri(path("/healthz"), HttpRequestMethod.GET)).isFalse();
        assertThat(anyOrder.matchesUri(path("/orders/7"), HttpRequestMethod.DELETE)).isTrue();
        // A rule's URI uses the same template matching, so x fails {number}.
        assertThat(anyOrder.matchesUri(path("/orders/x"), HttpRequestMethod.DELETE)).isFalse();
    }
}
