package unnamed;

/**
 * 2D affine transform that keeps a state code so transform can use a cheaper loop; bit 1 marks
 * translation, 2 scale, 4 a quarter rotation, 6 any rotation, 7 the general case.
 */
public class AffineTransform extends Object
{
  private static final int[] stateTable = { 4, 5, 4, 5, 2, 3, 6, 7 };

  float m00;
  float m01;
  float m02;
  float m10;
  float m11;
  float m12;

  int state;
  int flags;


  public AffineTransform()
  {
    // Starts as identity with state 0.
    m00 = m11 = 1;
  }

  private void  throwInvalidState()
  {
    throw new Error("missing case in transform state switch");
  }

/**
  * Set a translation.
  * Replaces the matrix of this transformation with a pure translation
  * by the given values.
  * @param      Tx             X translation of the result
  * @param      Ty             Y translation of the result
  */
  public void  setTranslation(float Tx, float Ty)
  {
   this.m00    =1;
    this.m10   =0;
    this.m01   =0;
    this.m11   =1;
    this.m02   =Tx;
    this.m12   =Ty;
    if (Tx !=0 || Ty !=0)
    {
        this.state=1;
        this.flags=1;
    }
    else
    {
        this.state=0;
        this.flags=0;
    }
  }

  /**
  * Set a rotation transfromation
  * Useful function for Image Coordinate transfromation.
  * In ImageCoordinateSystem, the y axis is pointing
  * downward and x is pointing rightward. In Image Coordinate,
  * the positive angle rotation is therefroe from
  * x (or y axis) is from Positive x-axis to y-axis (i.e. from right to down)
  * although this is anti-clockwise from normal orientation.
  * Remember the angle must be in radians. To convert from degree to radian,
  * multiply the degree with 2PI/360.
  *
  * @param      theta           The rotation angle, in radian.
  */
  public void  setRotation(float theta)
  {
      float sinRot;//sin of rotation matrix sin theta
      float cosRot;//cos of rotation matrix cosTheta

      // The float result of sin must equal exactly ±1 for the quarter-turn shortcut; nearby angles
      // fall through to the general rotation state 6.
      if ( (sinRot=(float)Math.sin(theta)) ==1d || sinRot==-1d)
      {
        // Short-cut for 90 and 270 degree
        this.state = 4;
        this.flags = 8;
        cosRot     = 0;
      }
      else
      {
        cosRot = (float)Math.cos(theta);
        if (cosRot ==1d) // 0 or 360 degree
        {
          this.state=0;
          this.flags=0;
          sinRot=0;
        }
        else if (cosRot == -1d) // 180 degree
        {
            // 180 degrees is stored as a scale by -1 (state 2), since m00 and m11 are both -1.
            this.state =2;
            this.flags=8;
            sinRot =0;
        }
        else
        {
            this.state=6;
            this.flags=16;
        }
      }

      this.m00= cosRot;
      this.m10= sinRot;
      this.m01=-sinRot;
      this.m11= cosRot;
      this.m02=0;
      this.m12=0;
  }


  /**
  * Set a rotation transform matrix around a given centre.
  * The rotation transform matrix is calculated using the
  * angle and position (x y) values.
  * <p>
  * In the Image Coordinate System, the y axis is pointing
  * downward and x is pointing rightward. In Image Coordinate,
  * the positive angle rotation is therefore from positive x-axis
  * to y-axis (i.e. from right to down) although this is anti-clockwise
  * from the normal orientation.
  * Remember the angle must be in radians. To convert from degree to radian,
  * multiply the degree with 2PI/360.
  * </p>
  *
  * @param      theta           The rotation angle, in radian.
  * @param      x               X position of the rotation centre
  * @param      y               Y position of the rotation centre
  */
  public void  rotateAndTranslate(float theta, float x, float y)
  {
    this.setRotation(theta);

    float sinRot  =m10;
    // Translation that keeps (x, y) fixed: m02 = (1-cos)x + sin*y; for 90 degrees about (1, 0)
    // this gives m02 = 1 and m12 = -1.
    float cos1_0    = (1 - m00);

    this.m02          =cos1_0*x+sinRot*y;
    this.m12          =cos1_0*y-sinRot*x;

    if (this.m02!=0 || this.m12!=0)
    {
        // OR adds the translation bit: state 4 becomes 5, 2 becomes 3, 6 becomes 7.
        this.state |= 1;
        this.flags |= 1;
    }
  }

  /**
  * Set a scaling transformation
  * Replaces the matrix of this transformation with a scaling
  * by the given factors.
  * @param         sX      The scaling factor in x dimension
  * @param         sY      The scaling factor in y dimension
  */
  public void  setScale(float sX, float sY)
  {
    this.m00=sX;
    this.m10=0;
    this.m01=0;
    this.m11=sY;
    this.m02=0;
    this.m12=0;

    if (sX==1 && sY ==1)
    {
        this.state=0;
        this.flags=0;
    }
    else
    {
        this.state=2;
        // flags is -1 for scaling; transform reads only state.
        this.flags=-1;
    }
  }


  /**
  * Transform the original float array according to
  * the state and matrix of the current transformation object.
  *
  * <p>
  * Even though our affines don't do shears, that doesn't allow
  * us to just sweep "dst" over "src" from left to right and
  * expect to not overwrite values that we have yet to read.
  * The left-hand side of "dst" is to the left of the involved range,
  * and the right-hand side of "dst" is to the right, so we copy
  * the points involved to the right-hand side before we lay the
  * result down by sweeping from left to right.
  * </p>
  *
  * @param src      The original data
  * @param srcOff   The index (0 based) in src of the first coordinate
  * @param dst      The place to copy the original data after the transformation
  * @param dstOff   The index (0 based) in dst to put the transformed data.
  * @param numPoints Number of points (x/y pairs) to be transformed and copied.
  */
  public void  transform(final float src[], int srcOff,
                               float dst[], int dstOff,
                               int numPoints)
  {
    /*
     * Even though our affines don't do shears, that doesn't allow
     * us to just sweep dst over src from left to right and
     * expect to not overwrite values that we have yet to read.
     * The left-hand side of dst is to the left of the involved range,
     * and the right-hand side of dst is to the right, so we copy
     * the points involved to the right-hand side before we lay the
     * result down by sweeping from left to right.
     */
    if (dst == src       &&
        dstOff > srcOff  &&
        dstOff < (srcOff + (numPoints << 1)) )
    {
      // Overlapping in-place case: the points are moved up to dstOff first, so each point is read
      // before it is overwritten.
      System.arraycopy(src, srcOff, dst, dstOff, numPoints << 1);
      srcOff = dstOff;
    }

    switch (this.state)
    {
    case 0: // identity
      // Identity still copies when the source and destination differ.
      if (src != dst || srcOff != dstOff)
        System.arraycopy(src, srcOff, dst, dstOff, (numPoints<<1));
      break;

    case 1: // translation
    {
      float Tx=this.m02;
      float Ty=this.m12;
      while ( --numPoints>=0 )
      {
        dst[ dstOff++ ] =  src [srcOff++] + Tx;
        dst[ dstOff++ ] =  src [srcOff++] + Ty;

      }
    } break;
    case 2: // scale
    {
      float sX  =this.m00;
      float sY  =this.m11;
      while ( --numPoints>=0 )
      {
        dst[ dstOff++ ] = src[ srcOff++ ] * sX;
        dst[ dstOff++ ] = src[ srcOff++ ] * sY;
      }
    } break;
    case 3: // scale and translation
    {
      float sX  =this.m00;
      float Tx  =this.m02;
      float sY  =this.m11;
      float Ty  =this.m12;

      while (  --numPoints>=0 )
      {
        dst[ dstOff++ ] = src[ srcOff++ ] * sX + Tx;
        dst[ dstOff++ ] = src[ srcOff++ ] * sY + Ty;
      }
    } break;
    // Quarter rotation uses only the off-diagonal terms: x' = y*m01, y' = x*m10.
    case 4: // quarter rotation
    {
      float m01  =this.m01;
      float m10  =this.m10;
      while ( --numPoints >= 0)
      {
        // x is saved first because dst may alias src at the same offset.
        float srcX = src[srcOff++];
        dst[dstOff++] = src[srcOff++]*m01;
        dst[dstOff++] = srcX*m10;
      }
     } break;

     case 5: // quarter rotation and translation
     {
       float m01  =this.m01;
       float m10  =this.m10;
       float m02  =this.m02;
       float m12  =this.m12;
       while ( --numPoints >= 0)
       {
         float srcX= src[srcOff++];
         dst[dstOff++] = src[srcOff++]*m01 + m02;
         dst[dstOff++] = srcX*m10 + m12;
       }
     } break;

     case 6: // rotation by an arbitrary angle
     {
       float m00  =this.m00;
       float m01  =this.m01;
       float m10  =this.m10;
       float m11  =this.m11;
       while ( --numPoints >= 0)
       {
         float srcX = src[srcOff++];
         float srcY = src[srcOff++];
         dst[dstOff++] = m00*srcX + m01*srcY;
         dst[dstOff++] = srcY*m11 + srcX*m10;
       }
     } break;

     case 7: // general transform
     {
       float m00  =this.m00;
       float m01  =this.m01;
       float m02  =this.m02;
       float m10  =this.m10;
       float m11  =this.m11;
       float m12  =this.m12;

       while ( --numPoints >= 0 )
       {
         float srcX= src[srcOff++];
         float srcY= src[srcOff++];
         dst[ dstOff++ ] = m00*srcX+m01*srcY+m02;
         dst[ dstOff++ ] = srcY*m11+srcX*m10+m12;
       }
     } break;

     default:
        // Should NOT get here
        throwInvalidState();
        break;
      }
  }


  /**
   * Compares only the six matrix entries; state and flags are ignored, and hashCode is not
   * overridden to match.
   */
  @Override
  public boolean equals(Object o)
  {
    if (o instanceof AffineTransform)
    {
      AffineTransform affine = (AffineTransform)o;
      return m00 == affine.m00 &&
             m01 == affine.m01 &&
             m02 == affine.m02 &&
             m10 == affine.m10 &&
             m11 == affine.m11 &&
             m12 == affine.m12;
    }
    else
    {
      return false;
    }
  }
}
