/*
 * Pairs a required eligible flag with a nullable list of TestimonialItem entries.
 */
package ir.melmeno.app.network.model

data class TestimonialsMineResponse(val eligible : Boolean , val items: List<TestimonialItem>?)
