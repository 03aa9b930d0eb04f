/*
 * Builds a value key that compares equal when two keys hold equal Resources and equal themes, so
 * it can index hash maps.
 */
package app.resources;

import android.content.res.Resources;

import java.util.Objects;

// Key pairing a Resources instance with an optional Theme.
public final class ResourcesThemeKey {
    public final Resources resources;
    public final Resources.Theme theme;

    public ResourcesThemeKey(Resources resources, Resources.Theme theme) {
        this.resources = resources;
        this.theme = theme;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ResourcesThemeKey resourcesThemeKey = (ResourcesThemeKey) o;
        // resources must be non-null in this key, while theme may be null on either side, and two
        // null themes match.
        return resources.equals(resourcesThemeKey.resources)
            && Objects.equals(theme, resourcesThemeKey.theme);
    }

    @Override
    public final int hashCode() {
        // Hashes the same two fields that equals compares, so equal keys land in the same bucket.
        return Objects.hash(resources, theme);
    }
}
