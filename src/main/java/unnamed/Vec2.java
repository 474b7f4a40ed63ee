package unnamed;

public class Vec2
{
    /**
     * X-component of vector.
     */
    public float x;

    /**
     * Y-component of vector.
     */
    public float y;

    public Vec2(float x, float y)
    {
        this.x = x;
        this.y = y;
    }

    @Override
    public String toString()
    {
        return x+":"+y;
    }

    /**
     * Returns the square of the distance between two vectors
     */
    public float distanceSquared(Vec2 vec)
    {
        float x = this.x - vec.x;
        float y = this.y - vec.y;

        return (x * x) + (y * y);
    }

    /**
     * Returns a new vector composed of (this - other)
     */
    public Vec2 subtract(Vec2 other)
    {
        return new Vec2(this.x - other.x, this.y - other.y);
    }

    /**
     * Returns the dot product of this vector and other
     */
    public float dot(Vec2 vec)
    {
        return (this.x * vec.x) + (this.y * vec.y);
    }

    /**
     * Returns a vector constructed from the multiplication of this vector and scalar value.
     */
    public Vec2 scale(float scalar)
    {
        return new Vec2(this.x * scalar, this.y * scalar);
    }

    /**
     * Returns true if this vector is equal to the passed vector
     */
    @Override
    public boolean equals(Object object)
    {
        // Any object that is not a Vec2 throws ClassCastException rather than returning false.
        Vec2 vec = (Vec2)object;
        return this.x == vec.x && this.y == vec.y;
    }
}
