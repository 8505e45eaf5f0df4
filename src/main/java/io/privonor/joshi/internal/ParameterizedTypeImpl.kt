/*
 * Builds canonical ParameterizedType values. create checks the owner against the raw class's
 * enclosing class, rejects primitive arguments, canonicalizes the owner, the raw type and each
 * argument, and then stores them. Equality delegates to Moshi's Types.equals, so this type equals
 * any ParameterizedType with matching parts, while hashCode mixes the same three parts.
 */
package io.privonor.joshi.internal

import com.squareup.moshi.Types
import io.privonor.joshi.getRawType
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.util.Arrays

internal class ParameterizedTypeImpl private constructor(
    private val ownerType: Type?,
    private val rawType: Type,
    @JvmField val typeArguments: Array<Type>
) : ParameterizedType {
    companion object {
        @JvmStatic
        fun create(ownerType: Type?, rawType: Type, vararg typeArguments: Type): ParameterizedTypeImpl {
            if (rawType is Class<*>) {
                val enclosingClass = rawType.enclosingClass
                if (ownerType != null) {
                    // A Class raw type with a non-null owner must be a nested class whose
                    // enclosing class equals the owner's raw type, and a class with no enclosing
                    // class must get a null owner.
                    require(!(enclosingClass == null || getRawType(ownerType) != enclosingClass)) { "unexpected owner type for $rawType: $ownerType" }
                } else require(enclosingClass == null) { "unexpected owner type for $rawType: null" }
            }

            // Works on a new array, so the loop replaces elements in this copy rather than in the
            // array that was passed in.
            val args = arrayOf(*typeArguments)
            for (i in args.indices) {
                checkNotPrimitive(args[i])
                args[i] = canonicalize(args[i])
            }

            return ParameterizedTypeImpl(
                ownerType = if (ownerType != null) canonicalize(ownerType) else null,
                rawType = canonicalize(rawType),
                typeArguments = args
            )
        }
    }

    /**
     * Returns a clone so callers cannot alter the stored arguments.
     */
    override fun getActualTypeArguments() = typeArguments.clone()

    override fun getRawType() = rawType

    override fun getOwnerType() = ownerType

    override fun equals(other: Any?) = other is ParameterizedType && Types.equals(this, other)

    /**
     * XOR of the argument array's content hash, the raw type's hash and the owner's hash, using
     * the same parts that equality compares.
     */
    override fun hashCode() = (Arrays.hashCode(typeArguments) xor rawType.hashCode()
            xor getHashCodeOrZero(ownerType))

    override fun toString(): String {
        // Reserves about 30 characters per type, counting the raw type plus each argument.
        val result = StringBuilder((typeArguments.size + 1) * 30)
        result.append(typeToString(rawType))

        if (typeArguments.isEmpty()) {
            return result.toString()
        }

        // With arguments a and b, this produces raw<a, b>; with no arguments, only the raw type is
        // printed, as returned above.
        result.append("<").append(typeToString(typeArguments[0]))
        for (i in 1 until typeArguments.size) {
            result.append(", ").append(typeToString(typeArguments[i]))
        }
        return result.append(">").toString()
    }
}
