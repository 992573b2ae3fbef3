/*
 * Rewrites an image request before dispatch; IDENTITY returns it unchanged.
 */
package imageload;

public interface RequestTransform {
    RequestTransform IDENTITY = request -> request;

    ImageRequest transform(ImageRequest request);
}
